/**
 * Counts time10ms down by one every 10 ms until it reaches 0, while started.
 */
class Timer2 extends Thread
{
volatile int time10ms=0;
volatile boolean running=false;

public Timer2()
{
 setDaemon(true);
 start();
}
public void startTimer()
{
 running=true;
}
public void stopTimer()
{
 running=false;
}
public void run()
{
 while(true)
 {
  try{sleep(10);}catch(InterruptedException e){}
  if(running&&time10ms>0)
   time10ms--;
 }
}
}
