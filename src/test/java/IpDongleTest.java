/*
 * Runs IpDongleStandin on the legacy stub in a daemon thread, then connects from the tab at index
 * 3. The test checks that connect, send and a reconnect after disconnect each load the device's
 * info, and that the unparsable address "[::1" leaves ip.ipdongleConnected false.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class IpDongleTest
{
/**
 * Clears the product label and parameter list before clicking, so the wait can only pass on data
 * loaded after this click.
 */
static void await(Fra f, javax.swing.AbstractButton b) throws Exception
{
 Gui.edt(()->
 {
  f.l_productname.setText("");
  f.c_params.removeAllItems();
 });
 Gui.click(b);
 Gui.waitFor(()->f.c_params.getItemCount()==5&&f.b_largeview.isEnabled()&&f.l_productname.getText().equals("Demo  v12.3"),"the dongle's info");
}

@Test
public void connectFillsTheParametersAndWorksAgainAfterDisconnect() throws Exception
{
 Thread dongle=new Thread(()->
 {
  try{IpDongleStandin.main(new String[]{Gui.stub("device-legacy.properties").getPath()});}
  catch(Exception e){e.printStackTrace();}
 });
 dongle.setDaemon(true);
 dongle.start();
 Thread.sleep(500);
 Fra f=Gui.start(null);
 Gui.edt(()->f.tabbedPane.setSelectedIndex(3));
 await(f,f.rab_connect);
 assertEquals(1234,f.parameters[4]);
 assertEquals(5000,f.parameters_limmax[4]);
 Gui.waitFor(()->f.rab_connect.getText().equals("Disconnect"),"the button to offer Disconnect");
 await(f,f.rab_send);
 Gui.click(f.rab_connect);
 Gui.waitFor(()->f.rab_connect.getText().equals("Connect"),"the disconnect");
 await(f,f.rab_connect);
 Gui.click(f.rab_connect);
 Gui.waitFor(()->f.rab_connect.getText().equals("Connect"),"the second disconnect");
 Gui.edt(()->
 {
  f.rat_ip.setText("[::1");
  f.rab_connect.doClick();
 });
 assertFalse(f.ip.ipdongleConnected);
}
}
