/**
 * Counts time down by one every 100 ms until it reaches 0, from construction on.
 */
class Timeout extends Thread
{
volatile int time=0;

public Timeout()
{
 setDaemon(true);
 start();
}
public void run()
{
 while(true)
 {
  try{sleep(100);}catch(InterruptedException e){}
  if(time>0)
   time--;
 }
}
}
