/*
 * Opens the large view after a read of the legacy stub and checks the rows it builds. It checks
 * that names edited and saved under skn come back in a new window, and that a hand-written name
 * file with an empty entry keeps the names around it. It also checks that Write refuses an
 * out-of-range value before anything reaches the device.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

public class LargeViewTest
{
static Parameter row(Fra f, int i)
{
 return((Parameter)f.parview.parvect.elementAt(i));
}
static Fra open(String device) throws Exception
{
 Fra f=DeviceTest.read(device);
 Gui.edt(()->f.b_largeview.doClick());
 return(f);
}

@Test
public void rowsAfterReadAndNamesSavedComeBack() throws Exception
{
 Fra f=open("device-legacy.properties");
 assertEquals("Demo v12.3",f.parview.getTitle());
 assertEquals(5,f.parview.parvect.size());
 assertEquals("5",row(f,4).l_number.getText());
 assertEquals("1234",row(f,4).t_value.getText());
 assertEquals("100-5000",row(f,4).l_range.getText());
 Gui.edt(()->
 {
  f.m_editskn2.doClick();
  row(f,0).t_name.setText("Speed");
  row(f,4).t_name.setText("Delay");
  f.m_saveskn2.doClick();
 });
 Fra g=open("device-legacy.properties");
 assertEquals("Speed",row(g,0).t_name.getText());
 assertEquals("Delay",row(g,4).t_name.getText());
 assertEquals("",row(g,1).t_name.getText());
 // Deletes the saved name file so that later tests start with empty names.
 new File(f.fil.swroot+"skn\\Demo.skn").delete();
}

@Test
public void namesBeforeAnEmptyNameLineAreShown() throws Exception
{
 Fra f=DeviceTest.read("device-legacy.properties");
 File names=new File(f.fil.swroot+"skn\\Demo.skn");
 // The file is written before the large view opens, so showpartexts finds and loads it.
 java.nio.file.Files.write(names.toPath(),("Ementool lite skin\nV1\n18.12.2026\n***\nDemo\n12.3\n"
  +"Number of parameters\n3\n1: Speed\n2:\n3: Delay\n").getBytes());
 Gui.edt(()->f.b_largeview.doClick());
 names.delete();
 assertEquals("Speed",row(f,0).t_name.getText());
 assertEquals("",row(f,1).t_name.getText());
}

@Test
public void writeRefusesAValueOutOfRangeThenReachesTheDevice() throws Exception
{
 Fra f=open("device-legacy.properties");
 Gui.edt(()->
 {
  // 201 lies outside the third parameter's limits, so check_textboxes returns 3 and scom.save
  // stays false.
  row(f,2).t_value.setText("201");
  f.parview.b_write.doClick();
 });
 assertEquals("Value out of range, parameter: 3",f.parview.l_errortext.getText());
 assertEquals(false,f.scom.save);
 Gui.edt(()->
 {
  row(f,2).t_value.setText("150");
  f.parview.b_write.doClick();
 });
 Gui.waitFor(()->!f.scom.save,"the write to end");
 f.parameters[2]=0;
 Gui.read(f);
 assertEquals(150,f.parameters[2]);
 assertEquals("150",row(f,2).t_value.getText());
}
}
