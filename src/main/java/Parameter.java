/*
 * Lays out one row with fixed pixel bounds: a number label, a name field that starts read-only, a
 * value field and a limmin-limmax label. After construction, setValue changes only the value text.
 */
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One row of the large view: number, name, value and range of a parameter.
 */
class Parameter extends JPanel
{
JLabel l_number=new JLabel("");
JTextField t_name=new JTextField("");
JTextField t_value=new JTextField("");
JLabel l_range=new JLabel("");
public Parameter(int number, int value, int limmin, int limmax)
{
 setLayout(null);
 l_number.setText(""+number);
 l_range.setText(limmin+"-"+limmax);
 setValue(value);
 t_name.setEditable(false);
 l_number.setBounds(5,0,30,20);
 t_name.setBounds(40,0,240,20);
 t_value.setBounds(290,0,60,20);
 l_range.setBounds(360,0,90,20);
 add(l_number);
 add(t_name);
 add(t_value);
 add(l_range);
}
void setValue(int value)
{
 t_value.setText(""+value);
}
}
