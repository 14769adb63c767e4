/*
 * Builds one Parameter row per entry of ik.parameters, ten to a tab, and keeps them in parvect in
 * parameter order, so row i matches ik.parameters[i] and both limit arrays. The Write button calls
 * check_textboxes; only when that returns 0 does setvalues copy the fields into ik.parameters, and
 * the write starts by setting scom.save when checkdongle passes. showpartexts and savePartexts
 * move names between the rows and ik.fil.parnames. refresh pushes ik's values back into the
 * fields.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The large view: every parameter with its name, value and range, on tabs of a fixed number of rows.
 */
class Parameterview extends javax.swing.JFrame implements ActionListener
{
Fra ik;
final int rows=10;
Vector parvect=new Vector();
JTabbedPane tabs=new JTabbedPane();
JButton b_write=new JButton("Write");
JLabel l_errortext=new JLabel("");
String last_e_name=" ";
String last_e_productver=" ";

public Parameterview(Fra ik)
{
 this.ik=ik;
 setBounds(250,150,490,400);
 setResizable(false);
 setJMenuBar(ik.mbar2);
 getContentPane().setLayout(null);
 tabs.setBounds(10,5,465,290);
 b_write.setBounds(10,305,80,30);
 l_errortext.setBounds(110,310,360,20);
 getContentPane().add(tabs);
 getContentPane().add(b_write);
 getContentPane().add(l_errortext);
 b_write.addActionListener(this);
}
void generatePartabs()
{
 tabs.removeAll();
 parvect.clear();
 JPanel panel=null;
 for(int i=0;i<ik.numberofparameters;i++)
 {
  // A tab starts at every multiple of rows, and its title end is clipped to the parameter count:
  // 15 parameters give tabs "1-10" and "11-15".
  if(i%rows==0)
  {
   panel=new JPanel();
   panel.setLayout(null);
   tabs.addTab((i+1)+"-"+Math.min(i+rows,ik.numberofparameters),panel);
  }
  Parameter p=new Parameter(i+1,ik.parameters[i],ik.parameters_limmin[i],ik.parameters_limmax[i]);
  p.setBounds(5,5+(i%rows)*25,450,20);
  panel.add(p);
  parvect.addElement(p);
 }
 ik.lwcreated=1;
}
/**
 * Shows the names saved for that product and version, or empty names when there are none.
 */
void showpartexts(String name, String version)
{
 if(ik.fil.searchSkin(name,version)==1)
  ik.fil.loadSkin(name,version);
 else
  ik.fil.clearskn();
 for(int i=0;i<parvect.size();i++)
  ((Parameter)parvect.elementAt(i)).t_name.setText(ik.fil.parnames[i]);
 last_e_name=name;
 last_e_productver=version;
}
void setEdit(boolean edit)
{
 for(int i=0;i<parvect.size();i++)
  ((Parameter)parvect.elementAt(i)).t_name.setEditable(edit);
}
/**
 * 0 when every value is a number within its limits, else the number of the first that is not.
 */
int check_textboxes()
{
 for(int i=0;i<parvect.size();i++)
 {
  Parameter p=(Parameter)parvect.elementAt(i);
  try
  {
   int value=Integer.parseInt(p.t_value.getText().trim());
   // Both limits are inclusive, and the returned number counts from 1: with limits 100-5000, a
   // value of 99 in the fifth row returns 5.
   if(value<ik.parameters_limmin[i]||value>ik.parameters_limmax[i])
    return(i+1);
  }
  catch(NumberFormatException e)
  {
   return(i+1);
  }
 }
 return(0);
}
void textWindow(String title, String text)
{
 JOptionPane.showMessageDialog(this,text,title,JOptionPane.ERROR_MESSAGE);
}
/**
 * Parses each field without a guard, so it must run only after check_textboxes has returned 0, as
 * actionPerformed ensures.
 */
void setvalues()
{
 for(int i=0;i<parvect.size();i++)
  ik.parameters[i]=Integer.parseInt(((Parameter)parvect.elementAt(i)).t_value.getText().trim());
}
void savePartexts(String name)
{
 for(int i=0;i<parvect.size();i++)
  ik.fil.parnames[i]=((Parameter)parvect.elementAt(i)).t_name.getText();
 ik.fil.saveSkin(name);
}
void refresh()
{
 for(int i=0;i<parvect.size();i++)
  ((Parameter)parvect.elementAt(i)).setValue(ik.parameters[i]);
}
void close()
{
 setVisible(false);
}
public void actionPerformed(ActionEvent ev)
{
 int value=check_textboxes();
 if(value!=0)
  l_errortext.setText("Value out of range, parameter: "+value);
 else
 {
  l_errortext.setText("");
  setvalues();
  if(ik.checkdongle())
  {
   setCursor(ik.cursor_wait);
   ik.scom.save=true;
  }
 }
}
}
