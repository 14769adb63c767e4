/*
 * Drives the main window against device descriptions in the stubs folder. The tests check what a
 * read fills in, that written values read back over both protocols, and that a device with fewer
 * monitors resets the monitor choice. They also check that a product mismatch asks before writing
 * and that a missing or silent device is reported. Each test starts a fresh window through Gui and
 * waits on scom flags.
 */
import static org.junit.Assert.assertEquals;

import javax.swing.JOptionPane;

import org.junit.Test;

public class DeviceTest
{
static final String[] DEVICES={"device-legacy.properties","device-emcom.properties"};

/**
 * Points the window at the named stub and returns only after one read has ended.
 */
static Fra read(String device)
{
 Fra f=Gui.start(Gui.stub(device));
 Gui.read(f);
 return(f);
}

@Test
public void readsTheLegacyDevice()
{
 Fra f=read("device-legacy.properties");
 assertEquals("Demo  v12.3",f.l_productname.getText());
 assertEquals(5,f.c_params.getItemCount());
 assertEquals(1234,f.parameters[4]);
 assertEquals(100,f.parameters_limmin[4]);
 assertEquals(5000,f.parameters_limmax[4]);
 assertEquals("Range: 0-255",f.l_range.getText());
 assertEquals("50",f.t_value.getText());
}

@Test
public void readsTheEmcomDevice()
{
 Fra f=read("device-emcom.properties");
 assertEquals("Emdemo  v4.5",f.l_productname.getText());
 assertEquals(5,f.c_params.getItemCount());
 assertEquals(4321,f.parameters[4]);
 assertEquals(500,f.parameters_limmin[4]);
 assertEquals(9000,f.parameters_limmax[4]);
 assertEquals(3,f.params8bit);
}

@Test
public void writtenValuesAreReadBackForBothProtocols() throws Exception
{
 for(String device:DEVICES)
 {
  Fra f=read(device);
  Gui.edt(()->
  {
   f.c_params.setSelectedIndex(3);
   f.t_value.setText("777");
   f.t_value.postActionEvent();
   f.c_params.setSelectedIndex(1);
   f.t_value.setText("9");
   f.t_value.postActionEvent();
  });
  Gui.click(f.b_save);
  Gui.waitFor(()->f.scom.save,"the write to start");
  Gui.waitFor(()->!f.scom.save,"the write to end");
  // Zeroing the two values first means the asserts can only pass if the read brings them back from
  // the device.
  f.parameters[3]=0;
  f.parameters[1]=0;
  Gui.read(f);
  assertEquals(device,777,f.parameters[3]);
  assertEquals(device,9,f.parameters[1]);
 }
}

@Test
public void deviceWithFewerMonitorsThanTheChosenOneIsRead() throws Exception
{
 Fra f=read("device-emcom.properties");
 Gui.edt(()->f.c_monitor.setSelectedIndex(1));
 // Copies the legacy stub with monitors16=0 added and points jd2xx.device at the copy. The next
 // read therefore meets a device with one monitor while index 1 is selected, and the read must
 // reset the selection to 0.
 java.io.File one=ParameterFileTest.write(".properties",new String(java.nio.file.Files.readAllBytes(Gui.stub("device-legacy.properties").toPath()))+"\nmonitors16=0\n");
 System.setProperty("jd2xx.device",one.getPath());
 Gui.read(f);
 assertEquals("Demo  v12.3",f.l_productname.getText());
 assertEquals(1,f.c_monitor.getItemCount());
 assertEquals(0,f.c_monitor.getSelectedIndex());
}

@Test
public void otherProductAsksBeforeWriting() throws Exception
{
 Fra f=Gui.start(Gui.stub("device-legacy.properties"));
 java.io.File par=ParameterFileTest.write(".par",ParameterFileTest.PAR.replace("Demo","Other"));
 ParameterFileTest.open(f,par);
 Gui.waitFor(()->f.l_filename.getText().equals(par.getPath()),"the file to open");
 Gui.click(f.b_save);
 // After No, the write is given up and the opened file's product name stays. The read that follows
 // shows the device still holds 50 for the first parameter.
 assertEquals("Product name doesn't match.\nContinue anyway?",Gui.answer(JOptionPane.NO_OPTION));
 Gui.waitFor(()->!f.b_save.isEnabled(),"the write to be given up");
 assertEquals("Other",f.e_name);
 Gui.read(f);
 assertEquals(50,f.parameters[0]);
}

@Test
public void noDongleAndSilentDeviceAreReported() throws Exception
{
 Fra f=Gui.start(null);
 Gui.click(f.b_read);
 assertEquals("EmenTool USB-dongle not found",Gui.answer(JOptionPane.OK_OPTION));
 java.io.File silent=java.io.File.createTempFile("silent",".properties");
 java.nio.file.Files.write(silent.toPath(),"protocol=none\n".getBytes());
 Fra g=Gui.start(silent);
 Gui.click(g.b_read);
 assertEquals("Connection timeout",Gui.answer(JOptionPane.OK_OPTION));
 assertEquals("Connection failed",g.l_status.getText());
}
}
