import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Lets only digits and editing keys into a number field.
 */
class Keylistener extends KeyAdapter
{
public Keylistener(Fra ik)
{
}
public void keyTyped(KeyEvent e)
{
 if(!Character.isDigit(e.getKeyChar())&&!Character.isISOControl(e.getKeyChar()))
  e.consume();
}
}
