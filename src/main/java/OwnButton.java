import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JButton;

/**
 * A button that paints itself in one colour.
 */
class OwnButton extends JButton
{
Color color=Color.white;

void setColor(Color c)
{
 color=c;
}
public void paintComponent(Graphics g)
{
 g.setColor(color);
 g.fillRect(0,0,getWidth(),getHeight());
 g.setColor(Color.gray);
 g.drawRect(0,0,getWidth()-1,getHeight()-1);
}
}
