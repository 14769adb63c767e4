import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the main window ends the program.
 */
class Quit extends WindowAdapter
{
public void windowClosing(WindowEvent e)
{
 System.exit(0);
}
}
