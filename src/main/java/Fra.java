/*
 * Builds a fixed-size Swing window with four tabs (Parameters, Monitor, Program, IP dongle), and
 * this one object handles every button, menu, key and item event by comparing the event source.
 * Parameter values live in the parallel arrays parameters, parameters_limmin and
 * parameters_limmax, indexed by selectedpar. The c_params combo, the s_parval slider and the
 * t_value field are kept in step, and parvalListener is detached whenever the code moves the
 * slider itself. Device work is requested by setting flags on scom (trycon, save, goon, monitor)
 * after checkdongle succeeds, and file work goes through fil. Monitor plotting goes through cu,
 * where drawmon holds each monitor's colour index (0 meaning none) and locked marks the monitors
 * that keep their colour when the selection changes.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.basic.BasicArrowButton;

class Fra extends JFrame implements ActionListener, ItemListener, KeyListener, MouseListener
{
/**
 * Gates dt(): debug strings reach standard output only when this is true.
 */
boolean debug_texts=false;
Font fo;
Paramlite parlite;
int lwcreated;
/**
 * Set true when the large view first opens, and nothing in this class clears it; while it is true,
 * each value edit is also pushed into the matching Parameter of parview.parvect.
 */
boolean parviewopened=false;
Parameterview parview;
Curve cu;
SerialCom scom;
IPCom ip;
PrintParams printp;
PrinterJob job;
Graphics g;
FileStreamInf fil;
String ementoolVersion="";
JTextField t_filed=new JTextField("");
JTextField t_value=new JTextField("");
JLabel l_filename=new JLabel("");
JLabel l_range=new JLabel("Range: ");
JLabel l_status=new JLabel("");
JLabel l_productname=new JLabel("");
JLabel l_product=new JLabel("Product: ");
JLabel l_parameters=new JLabel("Parameters: ");
JLabel l_file=new JLabel("File description: ");
JPanel pane_line=new JPanel();
JPanel pane_line2=new JPanel();
JPanel pane_line3=new JPanel();
JPanel pane_file=new JPanel();
JPanel pane3=new JPanel();
/**
 * Starts at 0-255, but itemStateChanged and setParamListLan replace the minimum and maximum with
 * the selected parameter's limits, and JSlider clamps every setValue to them.
 */
JSlider s_parval=new JSlider(JSlider.HORIZONTAL,0,255,0);
JSpinner spinner;
BasicArrowButton b_aup=new BasicArrowButton(BasicArrowButton.NORTH);
BasicArrowButton b_adown=new BasicArrowButton(BasicArrowButton.SOUTH);
BasicArrowButton mb_aup=new BasicArrowButton(BasicArrowButton.NORTH);
BasicArrowButton mb_adown=new BasicArrowButton(BasicArrowButton.SOUTH);
BasicArrowButton mb_minaup=new BasicArrowButton(BasicArrowButton.NORTH);
BasicArrowButton mb_minadown=new BasicArrowButton(BasicArrowButton.SOUTH);
JPanel mpane_curve=new JPanel();
JLabel l_monitor=new JLabel("Monitorvalue");
OwnButton b_moncolor=new OwnButton();
JCheckBox ch_monlocked=new JCheckBox();
JLabel l_monlocked=new JLabel("Locked");
JCheckBox ch_autoscale=new JCheckBox();
JLabel l_autoscale=new JLabel("Auto");
JTextField t_monvalue=new JTextField("");
JTextField mt_maxvalue=new JTextField("");
JTextField mt_minvalue=new JTextField("");
JButton mb_startstop=new JButton("Stop");
JComboBox c_monitor=new JComboBox();
/**
 * Four stops, 0 to 3, starting at 2 with "Slow" on the left and "Fast" on the right; each change
 * is forwarded unchanged to scom.setInterval.
 */
JSlider ms_interval=new JSlider(JSlider.HORIZONTAL,0,3,2);
JLabel ml_speedlow=new JLabel("Slow");
JLabel ml_speedfast=new JLabel("Fast");
JLabel l_controlword=new JLabel("Control word");
JComboBox c_params=new JComboBox();
JButton b_largeview=new JButton("Large view");
JButton b_read=new JButton("Read");
JButton b_save=new JButton("Write");
JButton b_up=new JButton("+");
JButton b_down=new JButton("-");
JMenuBar mbar=new JMenuBar();
JMenuBar mbar2=new JMenuBar();
JMenuItem m_open=new JMenuItem("Open parameter file");
JMenuItem m_save=new JMenuItem("Save parameter file");
JMenuItem m_saveas=new JMenuItem("Save parameter file as");
JMenuItem m_print=new JMenuItem("Print parameters");
JMenuItem m_editskn=new JMenuItem("Edit");
JMenuItem m_saveskn=new JMenuItem("Save");
JMenuItem m_vercheck=new JMenuItem("Check for update");
//for menu2
JMenuItem m_open2=new JMenuItem("Open parameter file");
JMenuItem m_save2=new JMenuItem("Save parameter file");
JMenuItem m_saveas2=new JMenuItem("Save parameter file as");
JMenuItem m_print2=new JMenuItem("Print parameters");
JMenuItem m_editskn2=new JMenuItem("Edit");
JMenuItem m_saveskn2=new JMenuItem("Save");
JMenuItem m_default2=new JMenuItem("Download default");
JMenuItem m_upload2=new JMenuItem("Upload default");
JMenuItem m_vercheck2=new JMenuItem("Check for update");
JMenu valikko=new JMenu("Menu");
JMenu valikko2=new JMenu("Menu");
JMenu valikko_parnames=new JMenu("Parameter names");
JMenu valikko_parnames2=new JMenu("Parameter names");
JMenu helpmenu=new JMenu("Help");
JMenuItem pr_m_open=new JMenuItem("Select program file");
JMenuItem pr_m_selectpar=new JMenuItem("Select parameter file");
JMenuItem pr_m_unselectpar=new JMenuItem("Unselect parameter file");
JTabbedPane tabbedPane = new JTabbedPane();
JPanel panel1=new JPanel();
JPanel panel2=new JPanel();
JPanel panel3=new JPanel();
JPanel panel4=new JPanel();
JPanel panel5=new JPanel();
int drawmonkpl=0;
JTextField et_filed=new JTextField("");
JTextField et_filed_par=new JTextField("");
JLabel el_file=new JLabel("File");
JTextField et_filename=new JTextField("");
JTextField et_filename_par=new JTextField("");
JLabel el_status=new JLabel("");
JPanel epane=new JPanel();
JPanel epane2=new JPanel();
JPanel epane_par=new JPanel();
JPanel epane3=new JPanel();
JButton eb_select=new JButton("Select prog.");
JButton eb_select_par=new JButton("Select par.");
JButton eb_ctrl=new JButton("PROGRAM");
JCheckBox ec_par_selected=new JCheckBox("program par.");
JProgressBar epbar=new JProgressBar(0,100);
/**
 * The dongle address defaults to the ipdongle.address system property, falling back to a built-in
 * address when the property is unset.
 */
JTextField rat_ip=new JTextField(System.getProperty("ipdongle.address","192.168.1.197"));
JTextField rat_senddata=new JTextField("Rinfo");
JButton rab_connect=new JButton("Connect");
JButton rab_send=new JButton("Send");
Container con;
BufferedImage img;
/**
 * Index of the parameter being edited; it matches the c_params item index, and it falls back to 0
 * when the combo has no selection.
 */
int selectedpar;
int params8bit;
int params16bit;
int monitor8bit;
int monitor16bit;
/**
 * Fixed 200-entry arrays, so numberofparameters must stay within 200 for the index loops and combo
 * rebuilding to remain inside them.
 */
int[] monitors=new int[200];
int[] parameters=new int[200];
int[] parameters_limmin=new int[200];
int[] parameters_limmax=new int[200];
int monlast=0;
int selmon=0;
/**
 * One entry per monitor index: drawmon holds a colour index from cu.getNextColor (0 means not
 * drawn), and locked is 1 when the monitor keeps its colour after the selection changes. The Read
 * handler clears all 100 entries.
 */
int[] drawmon=new int[100];
int[] locked=new int[100];
int currentmon=0;
int drawnow=0;
boolean e_control=false;
int e_protver=0;
int e_devicever=0;
int e_letters=0;
String e_name="";
boolean loadedfromfile=false;
String e_productver="";
int numberofmonitors=0;
int numberofparameters=0;
int version;
boolean clearnow=true;
boolean callrepaint=false;
boolean parameters_loaded_for_program=false;
boolean select_par_pressed=false;
int filemodify=0;
ChangeListener parvalListener;
boolean loaded=false;
JFileChooser chooser1=new JFileChooser("c:\\ementoolLite");
JFileChooser chooser2=new JFileChooser("c:\\ementoolLite\\epg");
SavFileFilter parfilter=new SavFileFilter("par","Parameter files");
EpgFileFilter epgfilter=new EpgFileFilter("epg","Program files");
EpgFileFilter prgfilter=new EpgFileFilter("prg","Program files");
Cursor cursor_wait=new Cursor(Cursor.WAIT_CURSOR);
Cursor cursor_normal=new Cursor(Cursor.DEFAULT_CURSOR);
final boolean administrator=false;

/**
 * The content pane uses a null layout, so every component is placed with setBounds in absolute
 * pixels inside a frame that cannot be resized.
 */
public Fra(Paramlite parlite)
{
 this.parlite=parlite;
 // The icon resource is resolved relative to the Paramlite class, not to this one.
 setIconImage(Toolkit.getDefaultToolkit().getImage(this.parlite.getClass().getResource("logo.png")));
 fo=new Font("Helvetica",Font.PLAIN,10);
 chooser1.addChoosableFileFilter(parfilter);
        chooser1.setAcceptAllFileFilterUsed(false);
 FileNameExtensionFilter filter = new FileNameExtensionFilter("Program files (.epg) and (.prg)","epg","prg");
        chooser2.setFileFilter(filter);
chooser2.addChoosableFileFilter(epgfilter);
chooser2.addChoosableFileFilter(prgfilter);
        chooser2.setAcceptAllFileFilterUsed(false);
 setBounds(200,200,500,400);
 ementoolVersion="1.40";
 setTitle("Ementool lite v"+ementoolVersion);
 setResizable(false);
 addWindowListener(new Quit());
con=getContentPane();
con.setLayout(null);
 // cu must exist before the mouse-wheel listeners below are built, because they read and change
 // its value ranges.
 cu=new Curve(this);
 m_saveskn2.setEnabled(false);
 // create titled borders for panels
 TitledBorder titledborder=BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
 titledborder.setTitlePosition(TitledBorder.LEFT);
 pane_line.setBorder(titledborder);
 pane_line2.setBorder(titledborder);
 pane_line3.setBorder(titledborder);
 TitledBorder panetitlusedborder=BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder());
 panetitlusedborder.setTitlePosition(TitledBorder.LEFT);
 pane_file.setBorder(titledborder);
 // panel layouts
 panel1.setLayout(null);
 pane_file.setLayout(null);
 pane_file.setBounds(10,25,450,40);
 t_filed.setBounds(10,10,430,20);
 pane_file.add(t_filed);


 panel1.add(pane_file);

 pane_line3.setLayout(null);
 pane_line3.setBounds(10,90,450,40);
 l_productname.setBounds(10,10,423,20);
 pane_line3.add(l_productname);
 panel1.add(pane_line3);


 pane_line.setLayout(null);
 pane_line.setBounds(10,155,450,60);

 pane_line.add(c_params);
 pane_line.add(l_range);
 pane_line.add(t_value);
 pane_line.add(b_aup);
 pane_line.add(b_adown);
 pane_line.add(s_parval);

 panel1.add(pane_line);



 pane_line2.setLayout(null);
 pane_line2.setBounds(10,235,450,60);
 pane_line2.add(b_read);
 pane_line2.add(b_save);
 pane_line2.add(l_status);

 pane_line2.add(b_largeview);

 panel1.add(pane_line2);
 panel1.add(l_file);
 panel1.add(l_filename);
 panel1.add(l_product);
 panel1.add(l_parameters);
 panel2.setLayout(null);
 mpane_curve.setLayout(null);
 t_monvalue.setEditable(false);
 // Monitor controls stay disabled until the Monitor tab is opened while scom is connected and a
 // monitor is selected.
 setMonitorActive(false);
 ms_interval.setMajorTickSpacing(1);
 ms_interval.setPaintTicks(true);
 ms_interval.setSnapToTicks(true);
 TitledBorder mpanetitlusedborder=BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder());
 mpanetitlusedborder.setTitlePosition(TitledBorder.LEFT);
 mpane_curve.setBorder(mpanetitlusedborder);
 c_monitor.setBounds(20,20,60,20);
 b_moncolor.setBounds(20+80,20,30,20);
 ch_monlocked.setBounds(20+80+40,20,20,20);
 l_monlocked.setBounds(20+80+40+25,20,80,20);

 t_monvalue.setBounds(20+80+120+20,20,60,20);

 mb_startstop.setBounds(20+80+120+100,20,80,20);

 mb_aup.setBounds(20,280,15,20);
 mt_maxvalue.setBounds(20+20,280,40,20);
 mb_adown.setBounds(20+20+45,280,15,20);

 mb_minaup.setBounds(20+90,280,15,20);
 mt_minvalue.setBounds(20+90+20,280,40,20);
 mb_minadown.setBounds(20+155,280,15,20);
 ch_autoscale.setBounds(20+180,280,20,20);
 l_autoscale.setBounds(20+200,280,80,20);
 ml_speedlow.setBounds(20+275,280,80,20);
 ms_interval.setBounds(20+300,275,100,30);
 ml_speedfast.setBounds(20+400,280,80,20);
 cu.setBounds(5,5,410,200);
 mpane_curve.setBounds(20,60,420,210);



 mpane_curve.add(cu);
 mpane_curve.setBackground(Color.white);
 panel2.add(c_monitor);
 panel2.add(b_moncolor);
 panel2.add(ch_monlocked);
 panel2.add(l_monlocked);
 panel2.add(t_monvalue);
 panel2.add(mb_aup);
 panel2.add(mb_minaup);

 panel2.add(mb_adown);
 panel2.add(mb_minadown);
 panel2.add(mt_maxvalue);
 panel2.add(mt_minvalue);
 panel2.add(mpane_curve);
 panel2.add(ms_interval);
 panel2.add(ml_speedlow);
 panel2.add(ml_speedfast);
 panel2.add(mb_startstop);
 panel2.add(ch_autoscale);
 panel2.add(l_autoscale);


 mb_aup.addActionListener(this);
 mb_adown.addActionListener(this);
 mt_maxvalue.addActionListener(this);
 mb_minaup.addActionListener(this);
 mb_minadown.addActionListener(this);
 mt_minvalue.addActionListener(this);
 ch_monlocked.addActionListener(this);
 // Each wheel notch moves cu.valuerange by one within 1 to 65535 and recomputes the scale. Only
 // rotations of exactly -1 or 1 are handled, so a fast scroll that reports 2 in one event is
 // ignored.
 MouseWheelListener mwl;
 mwl = new MouseWheelListener()
 {
 public void mouseWheelMoved(MouseWheelEvent e)
 {
 if(e.getWheelRotation()==-1)
 {
 if(cu.valuerange>1)
 cu.valuerange--;
 }
 if(e.getWheelRotation()==1)
 {
 if(cu.valuerange<65535)
 cu.valuerange++;
 }
 cu.calculateCoef(cu.valuerange);

 }
 };

cu.addMouseWheelListener(mwl);
 mb_aup.addMouseWheelListener(mwl);
 mb_adown.addMouseWheelListener(mwl);
 mt_maxvalue.addMouseWheelListener(mwl);
 // This listener changes the lower bound, valuerangemin, yet still passes valuerange to
 // calculateCoef, the same as the max handlers do.
 mwl = new MouseWheelListener()
 {
 public void mouseWheelMoved(MouseWheelEvent e)
 {
 if(e.getWheelRotation()==-1)
 {
 if(cu.valuerangemin>1)
 cu.valuerangemin--;
 }
 if(e.getWheelRotation()==1)
 {
 if(cu.valuerangemin<65535)
 cu.valuerangemin++;
 }
 cu.calculateCoef(cu.valuerange);

 }
 };
 mt_minvalue.addMouseWheelListener(mwl);
 mb_minaup.addMouseWheelListener(mwl);
 mb_minadown.addMouseWheelListener(mwl);

 panel3.setLayout(null);
 panel4.setLayout(null);
 panel5.setLayout(null);

 tabbedPane.addTab("Parameters",panel1);
 tabbedPane.addTab("Monitor",panel2);
 tabbedPane.addTab("Program",panel4);
 tabbedPane.addTab("IP dongle",panel5);
 l_file.setBounds(10,2,200,20);
 l_filename.setBounds(90,2,370,20);
 l_product.setBounds(10,70,200,20);
 l_parameters.setBounds(10,135,200,20);

 // x and y are offsets inside pane_line, so these controls move together if the pair changes.
 int x=10;
 int y=20;

 c_params.setBounds(x,y,60,20);
 l_range.setBounds(x+90,y,85,20);

 b_adown.setBounds(x+220,y-12,25,20);
 t_value.setBounds(x+270,y-12,40,20);
 b_aup.setBounds(x+335,y-12,25,20);
 s_parval.setBounds(x+220,y+14,140,20);
 // Write and Large view stay disabled until loadFile accepts a parameter file.
 b_save.setEnabled(false);

 b_largeview.setEnabled(false);

 b_read.setBounds(10,15,80,30);
 b_save.setBounds(110,15,80,30);
 b_largeview.setBounds(343,15,97,30);
 l_status.setBounds(210,20,227,20);
tabbedPane.setBounds(10,5,475,340);
 con.add(tabbedPane);

 // Plain Save needs fil.lastfilename, so it stays disabled until a file has been opened or saved
 // under a name.
 m_save.setEnabled(false);
 m_save2.setEnabled(false);
 valikko_parnames.add(m_editskn);
 valikko_parnames.add(m_saveskn);
 valikko.add(m_open);
 valikko.add(m_save);
 valikko.add(m_saveas);
 valikko.add(m_print);
 valikko.add(valikko_parnames);
 valikko_parnames.setEnabled(false);

 // for menu2
 valikko_parnames2.add(m_editskn2);
 valikko_parnames2.add(m_saveskn2);
 valikko_parnames2.add(m_default2);

 valikko2.add(m_open2);
 valikko2.add(m_save2);
 valikko2.add(m_saveas2);
 valikko2.add(m_print2);
 valikko2.add(valikko_parnames2);


 valikko.add(m_vercheck);
 valikko2.add(m_vercheck2);
 mbar.add(valikko);
 mbar2.add(valikko2);

 setJMenuBar(mbar);
 y=0;
 eb_ctrl.setEnabled(false); // button on program main view
 et_filename.setEditable(false);
 et_filename_par.setEditable(false);
 et_filed.setEditable(false);
 et_filed_par.setEditable(false);
 epane2.setLayout(null);
 epane_par.setLayout(null);
 TitledBorder epgborder=BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),"Program file");
 epgborder.setTitlePosition(TitledBorder.LEFT);
 epane2.setBorder(epgborder);
 TitledBorder pargborder=BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),"Parameter file");
 pargborder.setTitlePosition(TitledBorder.LEFT);
 epane_par.setBorder(pargborder);

 TitledBorder pgborder=BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(),"Status");
 pgborder.setTitlePosition(TitledBorder.LEFT);
 epane.setBorder(pgborder);

 TitledBorder eborder=BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
 eborder.setTitlePosition(TitledBorder.LEFT);
 epane3.setBorder(eborder);

 et_filename.setBounds(10,20,400,20);
 et_filed.setBounds(10,45,400,20);
 epane2.add(et_filename);
 epane2.add(et_filed);
 epane2.setBounds(20,y+5,420,73);
 panel4.add(epane2);

 et_filename_par.setBounds(10,20,400,20);
 et_filed_par.setBounds(10,45,400,20);
 epane_par.add(et_filename_par);
 epane_par.add(et_filed_par);
 epane_par.setBounds(20,78,420,73);
 panel4.add(epane_par);

 epane.setBounds(20,150,420,80);
 epane.setLayout(null);
 el_status.setBounds(10,20,400,20);
 epbar.setBounds(10,45,400,20);
 epane.add(el_status);
 epane.add(epbar);
 panel4.add(epane);
 // Besides its action listener, this button takes a mouse listener so that a right click can clear
 // the chosen parameter file.
 eb_select_par.addMouseListener(this);
 eb_select.setBounds(10,15,95,30);
 eb_select_par.setBounds(125,15,95,30);
 eb_ctrl.setBounds(313,15,95,30);
 epane3.setLayout(null);
 epane3.add(eb_ctrl);
 epane3.add(eb_select);
 epane3.add(eb_select_par);
 epane3.setBounds(20,240,420,60);
 panel4.add(epane3);
 // Parameter editing stays locked until loadFile succeeds.
 enableParamEdit(false);


 rat_ip.setBounds(20,40,100,20);
 rat_senddata.setBounds(20+120,40,100,20);
 rab_connect.setBounds(20,70,100,20);
 rab_send.setBounds(20+120,70,100,20);

 panel5.add(rat_ip);
 panel5.add(rat_senddata);
 panel5.add(rab_connect);
 panel5.add(rab_send);
 rab_connect.addActionListener(this);
 rab_send.addActionListener(this);

 // scom is only assigned further down, but this listener reads it only when the slider moves,
 // which happens after construction finishes.
 ChangeListener intervalListener = new ChangeListener()
 {
 public void stateChanged(ChangeEvent evt)
 {
 scom.setInterval(ms_interval.getValue());
 }
 };
 ms_interval.addChangeListener(intervalListener);

 // Runs for both user and programmatic slider moves while attached. setmodify stores the slider
 // value into parameters[selectedpar] before the large view copies it, so the order of these steps
 // matters.
 parvalListener = new ChangeListener()
 {
 public void stateChanged(ChangeEvent evt)
 {
 t_value.setForeground(Color.black);
 t_value.setText(""+s_parval.getValue());
 setmodify();
 if(parviewopened)
 ((Parameter)parview.parvect.elementAt(selectedpar)).setValue(parameters[selectedpar]);
 }
 };

 ip=new IPCom(this);
 s_parval.addChangeListener(parvalListener);
 ChangeListener tabListener = new ChangeListener()
 {
 public void stateChanged(ChangeEvent evt)
 {
 // Tab indexes follow the addTab order in the constructor: 0 Parameters, 1 Monitor, 2 Program,
 // 3 IP dongle.
 JTabbedPane pane = (JTabbedPane)evt.getSource();
 if(pane.getSelectedIndex()==0)
 c_params.requestFocus();
 if(pane.getSelectedIndex()==2)
 {
 }
 // The Monitor tab turns the controls on only when scom is connected and a monitor is selected. In
 // that case a monitor without a colour gets the next free one, and the button reads "Start"
 // either way. Leaving the Monitor tab clears scom.monitor, which ends monitoring.
 if(pane.getSelectedIndex()==1)
 {
 if(scom.connected&&c_monitor.getSelectedIndex()!=-1)
 {
 setMonitorActive(true);
 if(!scom.EMCOM_inuse)
 {
 }
 mb_startstop.setText("Start");
  c_monitor.requestFocus();
 if(drawmon[c_monitor.getSelectedIndex()]==0)
 {
  drawmon[c_monitor.getSelectedIndex()]=cu.getNextColor();
 }
 currentmon=c_monitor.getSelectedIndex();
 b_moncolor.setColor(cu.colornames[drawmon[currentmon]]);
 b_moncolor.repaint();
 }
 else
 {
 mb_startstop.setText("Start");
 }

 }
 else
 {
 scom.monitor=false;
 }

 // The shared "Menu" is rebuilt on each tab change: the Program tab gets the program-file items,
 // and every other tab gets back the parameter-file items and the update check.
 if(pane.getSelectedIndex()==2)
 {
  valikko.removeAll();
  valikko.add(pr_m_open);
  valikko.add(pr_m_selectpar);
  valikko.add(pr_m_unselectpar);

 }
 else
 {
  valikko.removeAll();
  valikko.add(m_open);
  valikko.add(m_save);
  valikko.add(m_saveas);
  valikko.add(m_print);
  valikko.add(m_vercheck);

 }


 }
 };

 tabbedPane.addChangeListener(tabListener);

 ch_autoscale.addActionListener(this);
 b_aup.addActionListener(this);
 b_adown.addActionListener(this);
 mb_startstop.addActionListener(this);

// Steps the slider by one per notch. The >0 test is the only explicit bound, but JSlider clamps
// setValue to the selected parameter's limits, so with limits 10-20 a value of 10 stays 10.
mwl = new MouseWheelListener()
 {
 public void mouseWheelMoved(MouseWheelEvent e)
 {
 if(e.getWheelRotation()==-1)
 {
 int value=s_parval.getValue();
 if(value>0)
 value--;
 s_parval.setValue(value);
 }
 if(e.getWheelRotation()==1)
 {
 int value=s_parval.getValue();
 value++;
 s_parval.setValue(value);
 }
 }
 };
t_value.addMouseWheelListener(mwl);
 b_aup.addMouseWheelListener(mwl);
 b_adown.addMouseWheelListener(mwl);
 s_parval.addMouseWheelListener(mwl);
 t_value.setText("0");
 eb_ctrl.addActionListener(this);
 eb_select.addActionListener(this);
 eb_select_par.addActionListener(this);
 t_value.addKeyListener(new Keylistener(this));
 //local monitor tuning
 mt_maxvalue.addKeyListener(new Keylistener(this));
 mt_minvalue.addKeyListener(new Keylistener(this));
 b_read.addActionListener(this);
 b_save.addActionListener(this);
 b_largeview.addActionListener(this);
 m_open.addActionListener(this);
 m_save.addActionListener(this);
 m_saveas.addActionListener(this);
 m_print.addActionListener(this);
 m_vercheck.addActionListener(this);
 t_value.addActionListener(this);
 m_open2.addActionListener(this);
 m_save2.addActionListener(this);
 m_saveas2.addActionListener(this);
 m_print2.addActionListener(this);
 m_editskn2.addActionListener(this);
 m_saveskn2.addActionListener(this);
 m_default2.addActionListener(this);
 m_vercheck2.addActionListener(this);
 pr_m_open.addActionListener(this);
 pr_m_selectpar.addActionListener(this);
 pr_m_unselectpar.addActionListener(this);

 // Each attempt sets the Windows look and feel and refreshes one component tree: the content pane,
 // then each menu bar. Any exception is ignored and leaves the current look.
 try {
 UIManager.setLookAndFeel(
    "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    SwingUtilities.updateComponentTreeUI(con);
 } catch (Exception itsNotImportantException) { }
 try {
 UIManager.setLookAndFeel(
    "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
 SwingUtilities.updateComponentTreeUI(mbar);
 }
 catch (Exception itsNotImportantException) { }

 try {
 UIManager.setLookAndFeel(
    "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
 SwingUtilities.updateComponentTreeUI(mbar2);
 }
 catch (Exception itsNotImportantException) { }
 // fil has to exist before scom, which takes it. scom is started before the print and large-view
 // helpers, and fil.load_last runs only after all of these exist, just before the frame is shown.
 fil=new FileStreamInf(this);
 scom=new SerialCom(fil,this);
 scom.start();
 printp=new PrintParams(this);
 job=PrinterJob.getPrinterJob();
 parview=new Parameterview(this);
 c_params.addKeyListener(this);
 //local monitor tuning
 c_monitor.addKeyListener(this);
 fil.load_last();
 show();

}
/**
 * Writes to the status label in the Parameters tab, next to the Read and Write buttons.
 */
void setText(String s)
{
 l_status.setText(s);
}
void showInfoMsgAddon()
{

 JOptionPane.showMessageDialog(this,
    "",
    "",
    JOptionPane.INFORMATION_MESSAGE);

}

void showInfoMsgUsb()
{

 JOptionPane.showMessageDialog(this,
    "",
    "",
    JOptionPane.INFORMATION_MESSAGE);

}


public void keyPressed(KeyEvent key1)
{
 int value;
 if(key1.getSource().equals(c_params))
 {
 // The left and right arrows step the selected parameter within its limits, but only while the
 // parameter combo has focus.
 if(key1.getKeyCode()==KeyEvent.VK_LEFT)
 {
 value=s_parval.getValue();
 // The explicit limit test keeps the value within range; the slider also clamps, and its change
 // listener stores the value and marks the item.
 if(value>parameters_limmin[selectedpar])
 value--;
 s_parval.setValue(value);
 }
 }
 // The key code is tested before the source here, but the effect matches the left arrow: only
 // c_params reacts, stepping up to parameters_limmax.
 if(key1.getKeyCode()==KeyEvent.VK_RIGHT)
 {
 if(key1.getSource().equals(c_params))
 {
 value=s_parval.getValue();
 if(value<parameters_limmax[selectedpar])
 value++;
 s_parval.setValue(value);
 }
 }
 // Enter in the monitor combo starts or stops monitoring. From any other source registered with
 // this listener, which is only the parameter combo, it writes the parameter.
 if(key1.getKeyCode()==KeyEvent.VK_ENTER)
 {

 if(key1.getSource().equals(c_monitor))
 {
 mb_startstop.doClick();
 }
 else
 b_save.doClick();
 }
}

public void keyReleased(KeyEvent key1)
{
}
public void keyTyped(KeyEvent key1)
{
}
public void mouseClicked(MouseEvent e1) {
 // Only registered on the select-parameter button. A right click there (BUTTON3) offers to clear
 // the parameter file chosen for programming.
 if(e1.getButton()==MouseEvent.BUTTON3)
 {
 // With no parameter file chosen there is nothing to clear, so no question is asked.
 if(et_filename_par.getText().length()>0)
 if(yesNoText("Parameters","Unselect parameter file?")==JOptionPane.YES_OPTION)
 {
 et_filename_par.setText("");
 et_filed_par.setText("");
 }
 }
}

public void mouseEntered(MouseEvent e1) {}
public void mouseExited(MouseEvent e1) {}
public void mousePressed(MouseEvent e1) {}
public void mouseReleased(MouseEvent e1) {}
public void mouseMoved(MouseEvent e1)
{
}
public void mouseDragged(MouseEvent e1) {}

public void actionPerformed(ActionEvent ev)
{
 int value;
// Source checks run as independent ifs down to the parameter-file selection; from the Read button
// onward they form a single else-if chain, so only one branch of that chain runs per event.
if(ev.getSource().equals(rab_connect))
 {
 // ip.ipdongleConnected alone decides whether this click connects or disconnects, and the button
 // label is switched within the same branch.
 if(!ip.ipdongleConnected)
 {
 ip.connectToDongle(rat_ip.getText());
 rab_connect.setText("Disconnect");
 }
 else
 {
 ip.disconnectDongle();
 rab_connect.setText("Connect");
 }

 }
 if(ev.getSource().equals(rab_send))
 ip.sendText(rat_senddata.getText());
 // With no monitor selected the index is -1, so the check box click is ignored rather than used as
 // an array index.
 if(ev.getSource().equals(ch_monlocked)&&c_monitor.getSelectedIndex()!=-1)
 {
 if(ch_monlocked.isSelected())
 locked[c_monitor.getSelectedIndex()]=1;
 else
 locked[c_monitor.getSelectedIndex()]=0;
 }

 // Turning auto-scale on also resets cu.autoscalemax to 1. Turning it off leaves autoscalemax as
 // it is.
 if(ev.getSource().equals(ch_autoscale))
 {
 if(ch_autoscale.isSelected())
 {
 cu.autoscalemax=1;
 cu.autoscale=true;
 }
 else
 cu.autoscale=false;
 }

 // Steps of 100 clamped at 65535: 65400 becomes 65500, while 65500 is not below 65435 and jumps
 // straight to 65535.
 if(ev.getSource().equals(mb_aup))
 {

 if(cu.valuerange<65435)
 cu.valuerange+=100;
 else
 cu.valuerange=65535;
 cu.calculateCoef(cu.valuerange);
 }
 // Steps of 100 down with a floor of 1: 150 becomes 50, while 100 is not above 100 and drops to 1.
 if(ev.getSource().equals(mb_adown))
 {

 if(cu.valuerange>100)
 cu.valuerange-=100;
 else
 cu.valuerange=1;
 cu.calculateCoef(cu.valuerange);
 }
 // Typed values are clamped to 1-65535 by rewriting the field, so "70000" becomes "65535".
 // Non-numeric text makes parseInt throw NumberFormatException out of the handler, and nothing
 // changes.
 if(ev.getSource().equals(mt_maxvalue))
 {
 if(Integer.parseInt(mt_maxvalue.getText())>65535)
 mt_maxvalue.setText("65535");
 if(Integer.parseInt(mt_maxvalue.getText())<1)
 mt_maxvalue.setText("1");
 cu.valuerange=Integer.parseInt(mt_maxvalue.getText());
 cu.calculateCoef(cu.valuerange);
 }

 // The minimum uses the same 100-step clamping as the maximum, but the scale is recomputed from
 // valuerange.
 if(ev.getSource().equals(mb_minaup))
 {

 if(cu.valuerangemin<65435)
 cu.valuerangemin+=100;
 else
 cu.valuerangemin=65535;
 cu.calculateCoef(cu.valuerange);
 }
 if(ev.getSource().equals(mb_minadown))
 {

 if(cu.valuerangemin>100)
 cu.valuerangemin-=100;
 else
 cu.valuerangemin=1;
 cu.calculateCoef(cu.valuerange);
 }
 if(ev.getSource().equals(mt_minvalue))
 {
 if(Integer.parseInt(mt_minvalue.getText())>65535)
 mt_minvalue.setText("65535");
 if(Integer.parseInt(mt_minvalue.getText())<1)
 mt_minvalue.setText("1");
 cu.valuerangemin=Integer.parseInt(mt_minvalue.getText());
 cu.calculateCoef(cu.valuerange);
 }


 // The dongle check comes first. If scom is not yet connected, connect_both opens the link and,
 // when EMCOM is not in use, reads the parameters. Only then does monitoring toggle between
 // running and stopped, with the button showing the action the next click will take. Failures are
 // reported only through dt.
 if(ev.getSource().equals(mb_startstop))
 {

 if(checkdongle())
 {
 if(scom.connected==false)
 if(scom.connect_both())
 {
 if(!scom.EMCOM_inuse)
 if(scom.connected)
 scom.readParams();
 }
 else
 dt("Failed to open both");
 if(scom.connected)
 {
 setMonitorActive(true);
 if(scom.monitor==false)
 {
  scom.monitor=true;
  mb_startstop.setText("Stop");
 }
 else
 {
 scom.monitor=false;
 mb_startstop.setText("Start");
 }
 }
 else
 dt("connected is false");

 }
 else
 dt("chk dongle failed");
 }

 // Steps up within parameters_limmax. The slider's listener already stores and marks the value,
 // and the large-view update here also runs when the value was already at the limit and no change
 // event fired.
 if(ev.getSource().equals(b_aup))
 {
 value=s_parval.getValue();
 if(value<parameters_limmax[selectedpar])
 value++;
 s_parval.setValue(value);
 if(parviewopened)
 ((Parameter)parview.parvect.elementAt(selectedpar)).setValue(parameters[selectedpar]);
 }
 if(ev.getSource().equals(b_adown))
 {
 value=s_parval.getValue();
 if(value>parameters_limmin[selectedpar])
 value--;
 s_parval.setValue(value);
 if(parviewopened)
 ((Parameter)parview.parvect.elementAt(selectedpar)).setValue(parameters[selectedpar]);
 }

 // Only raises scom.goon after the dongle check; the programming itself is carried out by scom.
 if(ev.getSource().equals(eb_ctrl))
 {

 if(checkdongle())
 {scom.goon=true;}

 }
 // Copies whatever loadFile left in the Parameters tab. A cancelled dialog keeps the previous
 // file's name, and a rejected file leaves both fields empty.
 if(ev.getSource().equals(eb_select_par))
 {
 loadFile();
 et_filename_par.setText(l_filename.getText());
 et_filed_par.setText(t_filed.getText());
 }

 if(ev.getSource().equals(eb_select))
 loadEpgFile();
 // Read first drops all monitor colours and lock flags: colours 0-9 are released and all 100
 // drawmon and locked entries are cleared, so curves restart after the device is read again. The
 // read itself is requested through scom.trycon.
 if(ev.getSource().equals(b_read))
 {
 for(int x=0;x<10;x++)
 cu.releaseColor(x);
 b_moncolor.setColor(cu.colornames[0]);
 b_moncolor.repaint();

 for(int x=0;x<100;x++)
 {
 locked[x]=0;
 drawmon[x]=0;
 }
 ch_monlocked.setSelected(false);
 t_monvalue.setText("0");

 if(checkdongle())
 {
 setCursor(cursor_wait);
 scom.trycon=true;
 }
 // The large view's write button is enabled even when the dongle check fails.
 parview.b_write.setEnabled(true);
 c_params.requestFocus();
 }
 else
 if(ev.getSource().equals(b_save))
 {
 // Only the selected parameter is range-checked, using the text field rather than the stored
 // array. An out-of-range value turns red and is not sent, and non-numeric text throws from
 // parseInt.
 value=Integer.parseInt(t_value.getText());
 if((value<parameters_limmin[selectedpar])||(value>parameters_limmax[selectedpar]))
 {
 t_value.setForeground(Color.red);
 errorText("Parameter error","Value out of range");
 }
 else
 {
 if(checkdongle())
 {
 setCursor(cursor_wait);
 scom.save=true;
 }

 c_params.requestFocus();
 }
 }
 else
 if(ev.getSource().equals(b_largeview))
 {
 m_saveskn2.setEnabled(false);
 parview.setTitle(e_name+" v"+e_productver);
 parview.generatePartabs();
 parview.showpartexts(e_name,e_productver);
 parview.setEdit(false);
 parview.show();
 parviewopened=true;
 }
 else
 if(ev.getSource().equals(t_value))
 {
 // The typed value is stored before the slider is touched. parvalListener is detached so setting
 // the slider does not overwrite the text field. JSlider clamps to its range, so with limits 0-100
 // a typed 150 leaves the slider at 100, and setmodify then stores 100 while the field still shows
 // 150. Non-numeric text makes parseInt throw before anything is stored.
 parameters[selectedpar]=Integer.parseInt(t_value.getText());
 s_parval.removeChangeListener(parvalListener);
 s_parval.setValue(parameters[selectedpar]);
 s_parval.addChangeListener(parvalListener);
 setmodify();
 if(parviewopened)
 {
 ((Parameter)parview.parvect.elementAt(selectedpar)).setValue(parameters[selectedpar]);
 }
 }
 else
 if(ev.getSource().equals(m_open))
 {
 loadFile();
 }
 else
 if(ev.getSource().equals(m_save))
 {
 value=Integer.parseInt(t_value.getText());
 if((value<parameters_limmin[selectedpar])||(value>parameters_limmax[selectedpar]))
 {
 t_value.setForeground(Color.red);
 errorText("Parameter error","Value out of range");
 }
 else
 fil.saveParams(fil.lastfilename);
 }
 else
 if(ev.getSource().equals(m_saveas))
 {
 value=Integer.parseInt(t_value.getText());
 if((value<parameters_limmin[selectedpar])||(value>parameters_limmax[selectedpar]))
 {
 t_value.setForeground(Color.red);
 errorText("Parameter error","Value out of range");
 }
 else
 saveFile();
 }
 else
 if(ev.getSource().equals(m_print))
 {
 print();
 }
 else
 if(ev.getSource().equals(m_editskn))
 {

 }
 else
 if(ev.getSource().equals(m_vercheck))
 {
  new CheckForUpdate(this);
 }
 else
 if(ev.getSource().equals(m_vercheck2))
 {
  new CheckForUpdate(this);
 }
 else
 if(ev.getSource().equals(m_open2))
 {
 loadFile();
 }
 else
 if(ev.getSource().equals(m_save2))
 {
 int save_ok=1;
 value=parview.check_textboxes();
 if(value!=0)
 {
 save_ok=0;
 parview.textWindow("Parameter error","Value out of range\nParameter: "+value);
 }

 if(save_ok==1)
 {
 parview.setvalues();
 fil.saveParams(fil.lastfilename);
 }
 }
 else
 if(ev.getSource().equals(m_saveas2))
 {
 int save_ok=1;
 value=parview.check_textboxes();
 if(value!=0)
 {
 save_ok=0;
 parview.textWindow("Parameter error","Value out of range\nParameter: "+value);
 }

 if(save_ok==1)
 {
 parview.setvalues();
 saveFile();
 }
 }
 else
 if(ev.getSource().equals(m_print2))
 {
 print();
 }
 else
 if(ev.getSource().equals(m_editskn2))
 {
 parview.setEdit(true);
 m_saveskn2.setEnabled(true);
 m_upload2.setEnabled(false);
 }
 else
 if(ev.getSource().equals(m_upload2))
 {
 }
 else
 if(ev.getSource().equals(m_default2))
 {
 String datestr="";
 int ret=0;
 if(fil.verskn)
 datestr=e_name+" v"+e_productver;
 else
 datestr=e_name;
 ret=yesNoText("Download default parameter names","Warning\nDownloading default parameter names overwrites\ncustom made names for "+datestr+"\n\nContinue?\n\n");

 if(ret==JOptionPane.YES_OPTION)
 startRead();
 }
 else
 if(ev.getSource().equals(m_saveskn2))
 {

 parview.setEdit(false);
 parview.savePartexts(e_name);
 m_saveskn2.setEnabled(false);
 m_upload2.setEnabled(true);
 }
 else
 if(ev.getSource().equals(pr_m_open))
 {
  loadEpgFile();
 }
 else
 if(ev.getSource().equals(pr_m_selectpar))
 {
  loadFile();
  et_filename_par.setText(l_filename.getText());
  et_filed_par.setText(t_filed.getText());
 }
 else
 if(ev.getSource().equals(pr_m_unselectpar))
 {
  et_filename_par.setText("");
  et_filed_par.setText("");
 }

}
public void itemStateChanged(ItemEvent ev)
{
 if(ev.getSource().equals(c_params))
 {
 int selpar=c_params.getSelectedIndex();
 // getSelectedIndex returns -1 when the combo is empty, as it is during removeAllItems, and
 // selectedpar then falls back to 0.
 if(selpar!=-1)
 {
 selectedpar=selpar;
 l_range.setText("Range: "+parameters_limmin[selpar]+"-"+parameters_limmax[selpar]);
 t_value.setText(""+(parameters[selpar]));
 // parvalListener is detached while the range and value are reloaded, so merely selecting a
 // parameter does not call setmodify and mark it with " *". The minimum and maximum are set before
 // the value so the value is not clamped against the previous parameter's range.
 s_parval.removeChangeListener(parvalListener);
 s_parval.setMinimum(parameters_limmin[selpar]);
 s_parval.setMaximum(parameters_limmax[selpar]);
 s_parval.setValue(parameters[selpar]);
 s_parval.addChangeListener(parvalListener);
 }
 else
 selectedpar=0;
 }
// When the monitor changes, an unlocked previous monitor gives back its colour and stops being
// drawn, and the new one gets the next free colour if it has none. For example, leaving unlocked
// monitor 2 with colour 3 for monitor 5 releases colour 3 and sets drawmon[2] to 0.
if(ev.getSource().equals(c_monitor))
 {

 if(currentmon!=c_monitor.getSelectedIndex())
 {
 // The curve's mouse position is reset to its right edge when the monitor changes.
 cu.releasePos=false;
 cu.mousex=cu.width;
 if(locked[currentmon]==0)
 {
 cu.releaseColor(drawmon[currentmon]);
 drawmon[currentmon]=0;
 }
 if(drawmon[c_monitor.getSelectedIndex()]==0)
 {
  drawmon[c_monitor.getSelectedIndex()]=cu.getNextColor();
 }
 currentmon=c_monitor.getSelectedIndex();
 if(locked[currentmon]==0)
 ch_monlocked.setSelected(false);
 else
 ch_monlocked.setSelected(true);
 b_moncolor.setColor(cu.colornames[drawmon[currentmon]]);
 b_moncolor.repaint();
 }
 }
}
void startUpload()
{
}
/**
 * Downloading default names is handled by ReadFromWeb, which receives this frame.
 */
void startRead()
{
 new ReadFromWeb(this);
}
void dt(String s)
{
 if(debug_texts==true)
 System.out.println(s);
}
/**
 * Locking also resets the range label to dashes, because the stored limits no longer belong to a
 * loaded file.
 */
public void enableParamEdit(boolean ena)
{
 if(ena)
 {

 c_params.setEnabled(true);
 b_down.setEnabled(true);
 b_up.setEnabled(true);
 s_parval.setEnabled(true);
 t_value.setEditable(true);
 t_filed.setEditable(true);

 }
 else
 {
 c_params.setEnabled(false);
 b_down.setEnabled(false);
 b_up.setEnabled(false);
 s_parval.setEnabled(false);
 t_value.setEditable(false);
 t_filed.setEditable(false);
 l_range.setText("Range: - - -");
 }
}
/**
 * One switch covers the interval slider, the monitor combo and the curve's enabled flag.
 */
public void setMonitorActive(boolean active)
{
 if(active)
 {
 ms_interval.setEnabled(true);
 c_monitor.setEnabled(true);
 cu.enabled=true;
 }
 else
 {
 ms_interval.setEnabled(false);
 c_monitor.setEnabled(false);
 cu.enabled=false;
 }
}
/**
 * Relabels the selected item with its 1-based number and " *", so index 4 becomes "5 *". The item
 * listener is removed first so that removing, inserting and reselecting do not re-enter
 * itemStateChanged. The slider value is stored last.
 */
public void setmodify()
{
removeil();
c_params.removeItemAt(selectedpar);
c_params.insertItemAt(""+(selectedpar+1)+" *",selectedpar);
c_params.setSelectedIndex(selectedpar);
addil();
parameters[selectedpar]=s_parval.getValue();
}
/**
 * Rebuilds the combo as "1" to numberofparameters and loads parameter 0's limits before its value,
 * with both listeners detached. With numberofparameters at 0, setSelectedIndex(0) throws
 * IllegalArgumentException, so at least one parameter must be loaded first.
 */
public void setParamListLan()
{
 int num=1;
 removeil();
 c_params.removeAllItems();
 for(int x=0;x<numberofparameters;x++)
 {
 c_params.addItem(""+(num++));
 }
 selectedpar=0;
 c_params.setSelectedIndex(selectedpar);
 addil();

 l_range.setText("Range: "+parameters_limmin[0]+"-"+parameters_limmax[0]);
 t_value.setText(""+(parameters[0]));
 s_parval.removeChangeListener(parvalListener);

 s_parval.setMinimum(parameters_limmin[0]);
 s_parval.setMaximum(parameters_limmax[0]);
 s_parval.setValue(parameters[0]);
 s_parval.addChangeListener(parvalListener);
}
/**
 * A found dongle is remembered in scom.donglefound, so findDongle runs again only while none has
 * been found. Each failure shows an error dialog and returns false.
 */
public boolean checkdongle()
{
 if(scom.donglefound)
  return(true);
 else
 if(!scom.findDongle())
 {
  scom.donglefound=false;
  errorText("Error","EmenTool USB-dongle not found");
  return(false);
 }
 else
 {
  scom.donglefound=true;
  return(true);
 }
}
/**
 * These pairs bracket programmatic combo changes, so that the changes do not run the selection
 * handling in itemStateChanged.
 */
public void removeil()
{
 c_params.removeItemListener(this);
}
public void addil()
{
 c_params.addItemListener(this);
}
public void removeilm()
{
 c_monitor.removeItemListener(this);
}
public void addilm()
{
 c_monitor.addItemListener(this);
}
/**
 * content becomes the dialog title and description becomes the message body, the reverse of their
 * order in the showMessageDialog call.
 */
public void errorText(String content, String description)
{
 JOptionPane.showMessageDialog(this,
    description,
    content,
    JOptionPane.ERROR_MESSAGE);
}
public void infoText(String content, String description)
{
 JOptionPane.showMessageDialog(this,
    description,
    content,
    JOptionPane.INFORMATION_MESSAGE);
}
/**
 * Returns JOptionPane.YES_OPTION (0), NO_OPTION (1) or CLOSED_OPTION (-1) when the dialog is
 * closed. Callers treat only YES_OPTION as consent.
 */
public int yesNoText(String content, String description)
{
  return(JOptionPane.showConfirmDialog(this,
    description,
    content,
    JOptionPane.YES_NO_OPTION));
}
/**
 * printpar is set on printp before it is handed to the job. A cancelled dialog prints nothing, and
 * a PrinterException is only written to standard output.
 */
public void print()
{
 if(job.printDialog())
 {
 printp.printpar=true;
 job.setJobName(""+e_name+" Parameters");
 job.setPrintable(printp);
 try
 {
 job.print();
 }
 catch(PrinterException e)
 {
 System.out.println("Can't print "+e.getMessage());
 }
 }
}
/**
 * The full path is built from the chooser's current directory and the file name. A return of 0
 * clears the file fields and locks editing. Any other result fills the combo, enables saving,
 * Write and Large view, and sets filemodify to 1.
 */
public void loadFile()
{
 int returnVal;
 chooser1.setApproveButtonText("Open");
 returnVal = chooser1.showOpenDialog(this);
 if (returnVal == JFileChooser.APPROVE_OPTION)
 {
 // loadParams returning 0 means the file was rejected.
 if(fil.loadParams(chooser1.getCurrentDirectory().getAbsolutePath()+File.separator+chooser1.getSelectedFile().getName())==0)
 {
   l_filename.setText("");
  t_filed.setText("");
  enableParamEdit(false);
  JOptionPane.showMessageDialog(this, "Not a parameter file", "File error", JOptionPane.ERROR_MESSAGE);
 }
 else
 {
  l_filename.setText(chooser1.getCurrentDirectory().getAbsolutePath()+File.separator+chooser1.getSelectedFile().getName());
  loaded=true;
  m_save.setEnabled(true);
  m_save2.setEnabled(true);
  setParamListLan();
  b_save.setEnabled(true);
  b_largeview.setEnabled(true);
  enableParamEdit(true);
  m_save.setEnabled(true);
  m_save2.setEnabled(true);
  filemodify=1;
 }
 }
}
/**
 * Uses the open dialog with a "Save" label. ".par" is appended when missing, and the test is
 * case-sensitive: "motor" becomes "motor.par", while "motor.PAR" becomes "motor.PAR.par".
 */
public void saveFile()
{
 int returnVal;
 String fname="";
 chooser1.setApproveButtonText("Save");
 returnVal = chooser1.showOpenDialog(this);
 if (returnVal == JFileChooser.APPROVE_OPTION)
 {
 fname=chooser1.getSelectedFile().getName();
 if(!fname.endsWith(".par"))
 {
 fname+=".par";
 }
 fil.saveParams(chooser1.getCurrentDirectory().getAbsolutePath()+File.separator+fname);
 m_save.setEnabled(true);
 m_save2.setEnabled(true);
 filemodify=1;
 }
}
/**
 * Preselects the last program file. Names containing ".prg" anywhere go to loadPRGBinary, where 0
 * means success; all others must pass checkepgfile (0 means rejected) and then readHeader (1 means
 * accepted). Any successful load clears the parameter file chosen for programming and stores the
 * selection with save_last.
 */
public void loadEpgFile()
{
 int ret;
 int returnVal;
 chooser2.setApproveButtonText("Open");
 if(fil.selectedfile.length()>0)
 {
 File defaultFile = new File(fil.selectedfile);
 chooser2.setSelectedFile(defaultFile);
 }
 returnVal = chooser2.showOpenDialog(this);
 if (returnVal == JFileChooser.APPROVE_OPTION)
 {
  String fname=chooser2.getSelectedFile().getName();
  dt("Filename: "+fname);
  // indexOf rather than endsWith is used, so a name such as "x.prg.epg" also takes the .prg path.
  if(fname.indexOf(".prg")!=-1)
  {
    dt(".prg file found");
    fil.selectedfile=chooser2.getCurrentDirectory().getAbsolutePath()+File.separator+chooser2.getSelectedFile().getName();
    if(fil.loadPRGBinary(fil.selectedfile)!=0)
    {
        JOptionPane.showMessageDialog(this, "Can not load file", "File error", JOptionPane.ERROR_MESSAGE);
    }
    else
    {
        eb_ctrl.setEnabled(true);
        et_filename.setText(fil.selectedfile);
        et_filed.setText(fil.filedescription);
        et_filename_par.setText("");
        et_filed_par.setText("");
        fil.save_last();
    }
  }
  else
 if(fil.checkepgfile(chooser2.getCurrentDirectory().getAbsolutePath()+File.separator+chooser2.getSelectedFile().getName())==0)
 {
  eb_ctrl.setEnabled(false);
  et_filename.setText("");
  et_filed.setText("");
  JOptionPane.showMessageDialog(this, "Not a program file", "File error", JOptionPane.ERROR_MESSAGE);
 }
 else
 {
  ret=fil.readHeader(chooser2.getCurrentDirectory().getAbsolutePath()+File.separator+chooser2.getSelectedFile().getName());
  if(ret==1)
  {
  String prevfile=fil.selectedfile;
  fil.selectedfile=chooser2.getCurrentDirectory().getAbsolutePath()+File.separator+chooser2.getSelectedFile().getName();
  //set here shortened filename for displaying
  fil.selectedfileshort=fil.selectedfile;
  // Paths of 71 characters or more are cut to their last 71 characters for display, while
  // fil.selectedfile keeps the full path.
  if(fil.selectedfileshort.length()>=71)
  fil.selectedfileshort=fil.selectedfile.substring(fil.selectedfile.length()-71);
  et_filename.setText(fil.selectedfileshort);
   if(!prevfile.equals(fil.selectedfile)) //new file selected, reset bytecount for erasing
   scom.amount=0;
   fil.loadBinary(fil.selectedfile);
   eb_ctrl.setEnabled(true);
   et_filename.setText(fil.selectedfileshort);
   et_filed.setText(fil.filedescription);
   et_filename_par.setText("");
   et_filed_par.setText("");
   fil.save_last();
  }
  else
  {
   eb_ctrl.setEnabled(false);
   et_filename.setText("");
   et_filed.setText("");
   JOptionPane.showMessageDialog(this, "Not a program file", "File error", JOptionPane.ERROR_MESSAGE);
  }
 }
 }
}
/**
 * Returns the current local date as dd.mm.yyyy, with day and month padded to two digits. One is
 * added to the month because Calendar.MONTH counts from 0, so day 5 becomes "05".
 */
public static String getDate()
{
 String dstr;
 String mstr;
 Calendar calendar = Calendar.getInstance();
 int theDay=calendar.get(Calendar.DAY_OF_MONTH);
 int theMonth=calendar.get(Calendar.MONTH)+1;
 int theYear=calendar.get(Calendar.YEAR);
 if(theDay<10)
 dstr="0"+theDay;
 else
 dstr=""+theDay;
 if(theMonth<10)
 mstr="0"+theMonth;
 else
 mstr=""+theMonth;
 return(dstr+"."+mstr+"."+theYear);
}
public void clear()
{

}
void setg()
{

}
void repaintti()
{
}
/**
 * Every sample goes to cu.setValue, but the curve is repainted only when drawnow is 1, and the
 * flag is then cleared, so there is one repaint for each time the flag is raised.
 */
public void draw(int n, int max)
{
 cu.setValue(n,max);
 if(drawnow==1)
 {
 cu.repaint();
 drawnow=0;
 }
}
}
