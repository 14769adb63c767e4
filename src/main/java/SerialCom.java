/*
 * Drives a USB serial dongle through the JD2XX library to talk to a device in one of two
 * protocols. The first is a legacy byte-at-a-time command protocol at 4800 baud; the second is a
 * framed "EMCOM" protocol at 9600 baud whose frames end in a CRC-16. The run loop is a polling
 * thread that acts on flags set elsewhere (trycon, save, monitor, goon) and copies what it learns
 * into fields of ik, whose counts, parameter arrays and widgets it reads and updates. Connection
 * attempts in run and connect_both try the legacy protocol first and fall back to EMCOM; openPort
 * and EMCOM_openPort each close the other mode's session before configuring their own. Firmware
 * programming switches the open device to 250000 baud and closes it afterwards, so the next
 * operation must reopen the port.
 */
import java.awt.Color;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import jd2xx.JD2XX;
import jd2xx.JD2XXInputStream;
import jd2xx.JD2XXOutputStream;

class SerialCom extends Thread{
/**
 * sleeptime1 is the pause in milliseconds of the run loop when it has nothing to do.
 */
final int sleeptime1=100, sleeptime2=150;

JD2XX jd;
JD2XXInputStream ins;
JD2XXOutputStream outs;
FileStreamInf inf;
Fra ik;
Testtimer tt;
Timeout2 tim2;
Timeout tim;
Timer2 timeouttimer;
static int luku=2;

static String messageString="Initialization";
static String messageString2="Initialization";

boolean timeTaskElapsed=false;
static boolean löytyi=false;
boolean allowMonitoring=false;
boolean cont=true;
/**
 * connected is set true only by tryConnect and EMCOM_tryConnect and gates the monitor branch of
 * run; portFound gates tryConnect; donglefound gates the whole run loop.
 */
boolean connected=false, portFound=false, autoFindPort=false, donglefound=false;
boolean portopened=false;
boolean emcom_portopened=false;
/**
 * trycon, save, monitor and goon are requests polled by run; trycon, save and goon are cleared
 * once handled, while monitor stays set until a connection loss clears it.
 */
boolean trycon=false;
boolean save=false;
boolean monitor=false;
boolean goon=false;
boolean linkon=false;
/**
 * Remaining tolerated consecutive failed monitor reads, reset to 3 after each good read.
 */
int errorcounter=0;
int last_va=0;
/**
 * Count of successful programming runs, shown in the status text.
 */
int amount=0;
int selectedComport=0;
int progress=0;
int selectedIndex=0;
/**
 * Pause in milliseconds after each legacy monitor read, taken from intervals by setInterval.
 */
int monitorInterval=100;

/**
 * Busy-waits with no timeout until the driver queue holds a byte, so it returns only with data or,
 * on an IOException, -1.
 */
public int readByteBlocking(){
try{
while(jd.getQueueStatus()==0){
}
return jd.read();
}
catch(IOException e){System.out.println("no data to read "+e.getMessage());}
return -1;
}

byte[] readedbytet=new byte[10];
byte readedbyte=0;
byte[] readBuffer=new byte[10];

/**
 * Returns -1 immediately on an empty queue, so clearReceiveBuffer and the monitor frame reader can
 * poll without waiting for the driver's read timeout.
 */
public int readByteNonBlocking(){
try{
if(jd.getQueueStatus()==0)return -1;
return jd.read();
}
catch(IOException e){System.out.println("no data to read "+e.getMessage());}
return -1;
}

/**
 * Unlike the two readers above, this waits as long as the read timeout set when the port was
 * configured (200, 500 or 1000 ms); the loops in this class compare its result with -1 and with
 * expected reply bytes.
 */
public int readByte(){
try{
return jd.read(); // TIMEOUT MUST BE SET IN BEFOREHAND !!!!!!!
}
catch(IOException e){System.out.println("no data to read "+e.getMessage());}
return -1;
}

/**
 * Takes every byte queued at this moment in one read and copies it into emcom_data from index 0,
 * returning the count. -1 means an empty queue, an IOException, or more bytes than the 200 slots
 * of emcom_data, in which case the first 200 are already copied. Slots beyond len keep bytes from
 * earlier frames.
 */
public int EMCOM_readByteBuffer(){
try{
int len=jd.getQueueStatus();
int i=0;
if(len!=0){
ik.dt("L: "+len);
byte[] rb=jd.read(len);
for(int k=0;k<len;k++){
if(i>=emcom_data.length)return -1;
emcom_data[i]=(char)(rb[i++]&0xff);
ik.dt(""+k+": "+(int)emcom_data[i-1]);
}
return len;
}
return -1;
}
catch(IOException e){System.out.println("EMCOM no data to read "+e.getMessage());}
return -1;
}

public SerialCom(FileStreamInf file,Fra iks){
ik=iks; inf=file;
// Only the 64-bit branch has a fallback; on a 32-bit JVM a load failure propagates out of the
// constructor.
if(System.getProperty("sun.arch.data.model").equals("32")){
	jd=new JD2XX();
}else{
	// On a 64-bit JVM a failed native load renames the DLLs so that the alternate library takes
	// the expected name, then retries once after 1 s; only a failed retry is reported.
	try{jd=new JD2XX();}
	catch(UnsatisfiedLinkError e){
		System.out.println("UNSATISFIED");
		File oldfile=new File("c:\\ementoolLite\\JD2XX.dll");
		oldfile.renameTo(new File("c:\\ementoolLite\\JD2XXB.dll"));
		oldfile=new File("c:\\ementoolLite\\JD2XXA.dll");
		oldfile.renameTo(new File("c:\\ementoolLite\\JD2XX.dll"));
		try{sleep(1000);}catch(InterruptedException e2){}
		try{jd=new JD2XX();}
		catch(UnsatisfiedLinkError e2){
			System.out.println("UNSATISFIED 2");
			ik.errorText("USB Driver error", "Unsatisfied link error, problem with JD2XX.dll file");
		}
	}
}

tt=new Testtimer();
tim=new Timeout();

timeouttimer=new Timer2();

// setInterval picks one of these as the monitor pause: index 0 gives 8 ms, 1 gives 4, 2 gives 2
// (the default set below), 3 gives no pause.
intervals[0]=8;
intervals[1]=4;
intervals[2]=2;
intervals[3]=0;
monitorInterval=intervals[2];
}

/**
 * Opens the device described as "EmenTool" with the legacy 4800 baud settings as a presence test.
 * Because it sets portopened, a later openPort only reconfigures this handle instead of opening it
 * again.
 */
public boolean findDongle(){
	try{
		jd.openEx("EmenTool",2);
		jd.setBaudRate(4800);
		jd.setDataCharacteristics(8,2,2);
		jd.setFlowControl(0,0,0);
		jd.setTimeouts(200,200);
		portopened=true;
		return true;
	}
	catch(IOException e){
		System.out.println("IO-Error --");
		return false;
	}
}

/**
 * v must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
 */
public void setInterval(int v){
	monitorInterval=intervals[v];
}

/**
 * Switches the device into EMCOM mode: a legacy session is closed first, then, unless an EMCOM
 * session is already open, the device is opened at 9600 baud with 500 ms timeouts. Returns 1 if
 * the open or the latency setting fails and 0 otherwise.
 */
public int EMCOM_openPort(){

if(portopened){
try{jd.close();}
catch(IOException e){System.out.println("IO-exception can not close 2");}
}
portopened=false;

if(emcom_portopened==false){
try {
	jd.openEx("EmenTool",2);
	jd.setBaudRate(9600);
	jd.setDataCharacteristics(8,0,0);
	jd.setFlowControl(0,0,0);
	jd.setTimeouts(500,500);
	emcom_portopened=true;
	ik.dt("EMCOM open port 9600");
}
catch(IOException e){System.out.println("IO-exception ec x4");return 1;}
}
löytyi=true;portFound=true;

try{jd.setLatencyTimer(20);
}
catch(IOException e){System.out.println("ec "+jd.toString());return 1;}

return 0;
}

/**
 * Legacy counterpart of EMCOM_openPort: closes an EMCOM session, then opens at 4800 baud with 200
 * ms timeouts. If the device is already open, it re-applies the settings with 1000 ms timeouts,
 * closing and reopening once if that fails. Every path ends with portFound set and returns 0, so
 * connect learns about a dead link only from tryConnect's handshake.
 */
public int openPort(){

if(emcom_portopened){
try{jd.close();}
catch(IOException e){System.out.println("IO-exception can not close");}
}
emcom_portopened=false;

if(portopened==false){
try{
	jd.openEx("EmenTool",2);
	jd.setBaudRate(4800);
	jd.setDataCharacteristics(8,2,2);
	jd.setFlowControl(0,0,0);
	jd.setTimeouts(200,200);
	portopened=true;
}
catch(IOException e){System.out.println("IO-exception x2");}
}
else{

try{
	jd.setBaudRate(4800);
	jd.setDataCharacteristics(8,2,2);
	jd.setFlowControl(0,0,0);
	jd.setTimeouts(1000,1000);
}
catch(IOException e){System.out.println("IO-exception x3");
	try{
		jd.close();
		jd.openEx("EmenTool",2);
		jd.setBaudRate(4800);
		jd.setDataCharacteristics(8,2,2);
		jd.setFlowControl(0,0,0);
		jd.setTimeouts(1000,1000);
	}
	catch(IOException e2){System.out.println("IO-exception x4");}
}
}
löytyi=true;portFound=true;

try{ik.dt("Latency: "+jd.getLatencyTimer());}
catch(IOException e){System.out.println("ei "+jd.toString());}

try{jd.setLatencyTimer(18);}
catch(IOException e){System.out.println("ei "+jd.toString());}

try{ik.dt("Latency: "+jd.getLatencyTimer());}
catch(IOException e){System.out.println("ei "+jd.toString());}

return 0;
}

/**
 * Returns 1 on success and 0 on an IOException; writeTable follows the same rule.
 */
public int writeByte(int k){
try{jd.write(k);return 1;}
catch(IOException e){System.out.println("Can't write "+e.getMessage()); return 0;}
}

public int writeTable(byte[] b){
try{jd.write(b);return 1;}
catch(IOException e){System.out.println("Can't write "+e.getMessage()); return 0;}
}

public static void setReady(){
}

public static void clearReady(){
}

/**
 * One step of the reflected CRC-16 with polynomial 0xA001 (the Modbus CRC), feeding in the low
 * byte of a. Starting from the 0xffff the senders use, the single byte 0x01 gives 0x807e. Callers
 * transmit the result high byte first.
 */
public int crc16_update2(int crc,int a){
int i,xor_flag;
a=a&0x00ff;
crc=crc&0xffff;
a=crc^a;
for(i=0;i<8;i++){
xor_flag=a&1;
a=a>>1;
a=a&0xffff;
if(xor_flag>0)a=a^0xa001;
}
return a;
}


/**
 * emcom_data receives each EMCOM reply from index 0, one byte value (0 to 255) per char;
 * lastvalues keeps the last good value per monitor index.
 */
boolean ready=false;
boolean EMCOM_inuse=false;
char[] emcom_data=new char[200];
int[] intervals=new int[4];
int[] lastvalues=new int[50];

/**
 * Builds the same frame as sendDataTable, payload then CRC high and low byte, but sends it in a
 * single write with no trailing pause, which keeps the per-monitor polling loop fast.
 */
void sendDataTableMonitor(char[] table,int len){
byte[] b;
int crc;
int k;
crc=0xffff;

for(k=0;k<len;k++){
crc=crc16_update2(crc,table[k]);
}

b=new byte[len+2];
for(k=0;k<len;k++){
b[k]=(byte)(table[k]);
}

b[len]=(byte)((crc& 0xff00)>>8);
b[len+1]=(byte)(crc& 0xff);
writeTable(b);
}

/**
 * Writes an EMCOM frame byte by byte, followed by its CRC high byte first, then pauses 100 ms.
 * Example: the one-byte payload 0x01 goes out as 0x01, 0x80, 0x7e. Only the low 8 bits of each
 * char are sent.
 */
void sendDataTable(char[] table,int len){
int crc;
int k;
crc=0xffff;

for(k=0;k<len;k++){
crc=crc16_update2(crc,table[k]);
}

for(k=0;k<len;k++){
writeByte(table[k]);
}

writeByte((crc& 0xff00)>>8);
writeByte(crc& 0xff);
try{sleep(100);}catch(InterruptedException e){}
}

/**
 * Drains whatever is queued, with 1 ms between reads, so a stale reply is not taken for the answer
 * to the next request.
 */
void clearReceiveBuffer(){
while(readByteNonBlocking()!=-1)try{sleep(1);}catch(InterruptedException e){}
}

boolean readDataTableWithTimeoutMonitor2(){
timeouttimer.time10ms=10;

int k=0;
do{
try{k=jd.getQueueStatus();}catch(IOException e){}

if(timeouttimer.time10ms==0) return false; // Timeout
}while(k<=0);

ik.dt("m: "+k);

if(EMCOM_readByteBuffer()==-1) return false;

return true;
}


/**
 * Reads the 6-byte reply to a single-monitor request: command, monitor number, value high and low,
 * then two CRC bytes, matching the length 4 that getEmcomData uses for 0xc3. The first byte must
 * be 195 (0xC3) or the frame is rejected. The method restarts timeouttimer with 30 and fails once
 * time10ms reads 0.
 */
boolean readDataTableWithTimeoutMonitor(){
int i=0,v=0;

timeouttimer.stopTimer();
timeouttimer.time10ms=30;
timeouttimer.startTimer();

while(true){

if(timeouttimer.time10ms==0){ik.dt("TIMEOUT !!!!!");return false;} // Timeout

v=readByteNonBlocking();

if(v!=-1){
if(i>(emcom_data.length-1))return false;
if(i==0&&v!=195)return false;
emcom_data[i++]=(char)v;
if(i==6) return true;
}
}
}

/**
 * Waits, under the same 30-count timer, until at least one byte is queued, then takes whatever has
 * arrived at that instant as the whole frame through EMCOM_readByteBuffer. Bytes arriving later
 * stay queued for the next read or clearReceiveBuffer.
 */
boolean readDataTableWithTimeout(){
timeouttimer.stopTimer();
timeouttimer.time10ms=30;
timeouttimer.startTimer();

int k=0;
try{k=jd.getQueueStatus();}catch(IOException e){}
if(k<=0){
do{
try{k=jd.getQueueStatus();}
catch(IOException e){}

if(timeouttimer.time10ms==0) return false; // Timeout
}while(k<=0);
}

ik.dt("q: "+k);

if(EMCOM_readByteBuffer()==-1) return false;

return true;
}

/**
 * Polls for a fixed 200 rounds with a 1 ms sleep each, even after data stops. Returns 0 if at
 * least 3 bytes arrived, and 1 on too few bytes or on buffer overflow.
 */
int readDataTableWithTimeout2(){
int i=0,v=0,len=200;

while(true){
try{sleep(1);}catch(InterruptedException e){}
if(len<=0)break; // Timeout
len--;

v=readByteNonBlocking();
ik.dt("b: "+len+" "+v);

if(v!=-1){
if(i>(emcom_data.length-1))return 1;
emcom_data[i++]=(char)v;
}
}

ik.dt("Receiving stopped");

if(i<3)return 1;
return 0;
}

/**
 * Works out the frame length from the reply's command byte and header, then checks the CRC stored
 * in the two bytes after it. Example: a 0xb1 reply with 3 parameters has len 2+3*2 = 8, so its CRC
 * sits at emcom_data[8] and [9]. An unknown command leaves len at 0, which check_crc rejects,
 * giving -1; on success the command byte is returned.
 */
int getEmcomData(){
int len=0;

if(emcom_data[0]==0xf1){ // Device info
len=6+emcom_data[5];
ik.dt("Device info pituus: "+len);
}
else if(emcom_data[0]==0xb1){ // Parameters
len=2+emcom_data[1]*2;
ik.dt("Parameters pituus: "+len);
}
else if(emcom_data[0]==0xb4){ // Parameter limits min
len=3+emcom_data[1]*2;
ik.dt("Limit min pituus: "+len);
}
else if(emcom_data[0]==0xb6){ // Parameter limits max
len=3+emcom_data[1]*2;
ik.dt("Limit max pituus: "+len);
}
else if(emcom_data[0]==0xc1){ // Monitors
len=2+emcom_data[1]*2;
ik.dt("Monitors pituus: "+len);
}
else if(emcom_data[0]==0xc3){ // Monitor value
len=4;
}

if(check_crc(len))return emcom_data[0];

return -1;
}

/**
 * Copies a CRC-checked reply into ik's fields. Returns false for an unknown command, a count over
 * 100, or an out-of-range monitor number. 16-bit values are big-endian byte pairs following the
 * header.
 */
boolean parseEmcomData(int com){
int k=0;

switch(com){

case 0xf1: // Device info

// Device info layout: [2] version, [3] parameter count, [4] monitor count, [5] name length, name
// from [6].
ik.numberofparameters=emcom_data[3];
ik.numberofmonitors=emcom_data[4];
ik.monlast=ik.numberofmonitors;

ik.e_letters=emcom_data[5];
ik.e_name="";
for(k=0;k<ik.e_letters;k++){
ik.e_name=ik.e_name+emcom_data[k+6];
}

ik.e_devicever=emcom_data[2];
// The version gets a decimal point before its last digit: 123 becomes "12.3" and 45 becomes "4.5".
// Versions below 10 leave the label and e_productver unchanged.
if(ik.e_devicever>=10){
String s=""+ik.e_devicever;
String s2="";
if(ik.e_devicever>=100){
s2=s.charAt(0)+""+s.charAt(1)+"."+s.charAt(2);
}
else if(ik.e_devicever>=10){
s2=s.charAt(0)+"."+s.charAt(1);
}
ik.l_productname.setText(ik.e_name+"  v"+s2);
ik.e_productver=s2;
}

break;


case 0xc1: // Monitor values

ik.numberofmonitors=emcom_data[1];
ik.monlast=ik.numberofmonitors;

if(ik.numberofmonitors>100)return false;

for(k=0;k<ik.numberofmonitors;k++){
ik.monitors[k]=bytepairTo16(emcom_data[k*2+2],emcom_data[k*2+3]);
}
break;


case 0xc3: // One monitor value
// Monitor numbers on the wire are 1-based, because EMCOM_readOneMonitor sends mon+1, so number n
// lands in slot n-1. A 0 also maps to slot 0, and numbers above numberofmonitors are rejected.
if(emcom_data[1]<=ik.numberofmonitors){
int mon=emcom_data[1];
if(mon>0)mon--;
ik.monitors[mon]=bytepairTo16(emcom_data[2],emcom_data[3]);
}
else{
ik.dt("One monitor value out of index "+emcom_data[1]);
return false;
}
break;


case 0xb1: // Parameters

ik.numberofparameters=emcom_data[1];
if(ik.numberofparameters>100)return false;
ik.dt("Number of parameters: "+ik.numberofparameters);

for(k=0;k<ik.numberofparameters;k++){
ik.parameters[k]=bytepairTo16(emcom_data[k*2+2],emcom_data[k*2+3]);
ik.dt("Parameter value: "+ik.parameters[k]);
}
break;

case 0xb4: // Parameter limit min

ik.numberofparameters=emcom_data[1];
if(ik.numberofparameters>100)return false;
ik.dt("Number of parameters: "+ik.numberofparameters);

// Limit frames carry the 8-bit parameter count at [2] and values from [3]; the remainder counts as
// 16-bit. Example: a total of 5 with 2 eight-bit parameters gives params16bit 3. An 8-bit count
// above the total zeroes all three counts.
ik.params8bit=emcom_data[2];
ik.params16bit=ik.numberofparameters-ik.params8bit;

if(ik.params16bit<0){
ik.params8bit=ik.params16bit=ik.numberofparameters=0;
return false;
}

for(k=0;k<ik.numberofparameters;k++){
ik.parameters_limmin[k]=bytepairTo16(emcom_data[k*2+3],emcom_data[k*2+4]);
ik.dt("Parameter: "+(k+1)+" lim min: "+ik.parameters_limmin[k]);
}
break;

case 0xb6: // Parameter limit max

ik.numberofparameters=emcom_data[1];
if(ik.numberofparameters>100)return false;
ik.dt("Number of parameters: "+ik.numberofparameters);

ik.params8bit=emcom_data[2];
ik.params16bit=ik.numberofparameters-ik.params8bit;

if(ik.params16bit<0){
ik.params8bit=ik.params16bit=ik.numberofparameters=0;
return false;
}

for(k=0;k<ik.numberofparameters;k++){
ik.parameters_limmax[k]=bytepairTo16(emcom_data[k*2+3],emcom_data[k*2+4]);
ik.dt("Parameter: "+(k+1)+" lim max: "+ik.parameters_limmax[k]);
}
break;

default:
return false;
}

return true;
}

/**
 * Recomputes the CRC over emcom_data[0..len-1] and compares it with the big-endian pair at len and
 * len+1. len must stay below 199 for both to lie inside the buffer.
 */
boolean check_crc(int len){
int k;
int crc=0xffff;

if(len<1)return false;

for(k=0;k<len;k++){
crc=crc16_update2(crc,emcom_data[k]);
}

if(crc!=((emcom_data[len]<<8)|emcom_data[len+1])){
ik.dt("CRC FAILED, i0: "+(int)emcom_data[0]);
return false;
}

return true;
}

/**
 * Joins two byte values high first: 0x01 and 0x2c give 300.
 */
int bytepairTo16(char h,char l){
return (h<<8)|l;
}

/**
 * EMCOM_inuse records which protocol answered, and the save and monitor branches of run use it to
 * choose how to talk to the device.
 */
public boolean connect_both(){
if(connect()==1){
EMCOM_inuse=false;
return true;
}
else if(EMCOM_connect()){
EMCOM_inuse=true;
return true;
}
else return false;
}

@Override
public void run(){ // Main loop
int k;

// Nothing happens until donglefound is set. Each pass handles at most one of trycon, save and
// monitor, in that priority, then checks goon. The idle sleep runs only when none of the three is
// set.
while(true){

if(donglefound){

if(trycon) {
k=0;
// After a legacy handshake the parameters are read at once. The EMCOM path reads limits, then
// values, with 150 ms gaps, and either failure sets k to 0.
if(connect()==1){
k=1;
ik.l_status.setText("Reading..");
EMCOM_inuse=false;
readParams();
}
else if(EMCOM_connect()){
k=1;
EMCOM_inuse=true;
ik.l_status.setText("Reading..");
try{sleep(150);}catch(InterruptedException e){}
if(EMCOM_readParameterLimits()==false) k=0;
try{sleep(150);}catch(InterruptedException e){}
if(k==1&&EMCOM_readParameterValues()==false) k=0;
}

if(k==1){
ik.setParamListLan();
ik.t_value.setForeground(Color.black);
ik.b_save.setEnabled(true);
ik.enableParamEdit(true);
ik.b_largeview.setEnabled(true);
// filemodify 1 becomes 2 after "*" is appended to the file name label, so the star is added only
// once.
if(ik.filemodify==1){
ik.l_filename.setText(ik.l_filename.getText()+"*");
ik.filemodify=2;
}

ik.l_status.setText("");

if(ik.loadedfromfile){
ik.loadedfromfile=false;
if(ik.parviewopened){
ik.parview.setTitle(ik.e_name+" v"+ik.e_productver);
ik.parview.generatePartabs();
ik.parview.showpartexts(ik.e_name,ik.e_productver);
}
}
else{
// The parameter view is rebuilt only if it has shown a device before (last name not " ") and the
// name or version now differs. After a load from file it is always rebuilt.
if(ik.parviewopened){
if(ik.parview.last_e_name.equals(" "))
;
else if(ik.e_name.equals(ik.parview.last_e_name)&&ik.e_productver.equals(ik.parview.last_e_productver))
;
else{
ik.parview.setTitle(ik.e_name+" v"+ik.e_productver);
ik.parview.generatePartabs();
ik.parview.l_errortext.setText("");
ik.parview.showpartexts(ik.e_name,ik.e_productver);
ik.parview.setEdit(false);
}
}
}
ik.removeil();
ik.c_params.setSelectedIndex(0);
ik.addil();
if(ik.lwcreated==1)ik.parview.refresh();
}
else{
ik.setCursor(ik.cursor_normal);
ik.parview.setCursor(ik.cursor_normal);
connected=false;
portFound=false;
ik.l_status.setText("Connection failed");
ik.errorText("Error", "Connection timeout");
}
trycon=false;
}

else if(save){
// The reconnect in connect_both overwrites ik's name, version and counts with what the device
// reports, so the old values are kept here to detect a different device. Neither handshake touches
// ik.parameters, so the values to be written survive the reconnect.
String oldname=ik.e_name, oldver=ik.e_productver;
int old8bit=ik.params8bit, old16bit=ik.params16bit, oldcount=ik.numberofparameters;

connected=false;
if(connect_both()){

if(EMCOM_inuse==false){
if(connected){
ik.l_status.setText("Writing..");

// Only the first mismatch is asked about, checked in the order name, 8-bit count, 16-bit count;
// declining clears save.
if(!oldname.equals(ik.e_name)){
if(ik.yesNoText("Saving", "Product name doesn't match.\nContinue anyway?")!=JOptionPane.YES_OPTION){
save=false;
ik.setCursor(ik.cursor_normal);
ik.parview.setCursor(ik.cursor_normal);
}
}
else if(old8bit!=ik.params8bit){
if(ik.yesNoText("Saving", "Number of parameters doesn't match.\nContinue anyway?")!=JOptionPane.YES_OPTION){
save=false;
ik.setCursor(ik.cursor_normal);
ik.parview.setCursor(ik.cursor_normal);
}
}
else if(old16bit!=ik.params16bit){
if(ik.yesNoText("Saving", "Number of parameters doesn't match.\nContinue anyway?")!=JOptionPane.YES_OPTION){
save=false;
ik.setCursor(ik.cursor_normal);
ik.parview.setCursor(ik.cursor_normal);
}
}

// Writes 8-bit then 16-bit parameters, commits them with saveParams, then reads everything back so
// the display shows what the device stored. The parameter list is rebuilt for the new counts while
// keeping the selected index.
if(save){
for(k=0;k<ik.params8bit;k++){
writeParam(k,ik.parameters[k]);
}

for(k=0;k<ik.params16bit;k++){
writeParam(k+ik.params8bit,ik.parameters[k+ik.params8bit]);
}

saveParams();
readParams();

k=ik.c_params.getSelectedIndex();
ik.removeil();
ik.c_params.removeAllItems();
int p=1;
for(int i=0;i<ik.params8bit;i++)ik.c_params.addItem(""+p++);
for(int i=0;i<ik.params16bit;i++)ik.c_params.addItem(""+p++);
ik.c_params.setSelectedIndex(k);
ik.addil();

}
else{
// Declining restores the snapshot and disables writing until the next connection.
ik.e_name=oldname;
ik.e_productver=oldver;
ik.params8bit=old8bit;
ik.params16bit=old16bit;

ik.b_save.setEnabled(false);
ik.parview.b_write.setEnabled(false);

ik.parview.close();
}
}
}

else{ // EMCOM
// The EMCOM path compares the name and the total parameter count.
if(!oldname.equals(ik.e_name)){
if(ik.yesNoText("Saving", "Product name doesn't match.\nContinue anyway?")!=JOptionPane.YES_OPTION){
save=false;
ik.setCursor(ik.cursor_normal);
ik.parview.setCursor(ik.cursor_normal);
}
}
else if(oldcount!=ik.numberofparameters){
if(ik.yesNoText("Saving", "Number of parameters doesn't match.\nContinue anyway?")!=JOptionPane.YES_OPTION){
save=false;
ik.setCursor(ik.cursor_normal);
ik.parview.setCursor(ik.cursor_normal);
}
}

if(save){
ik.l_status.setText("Writing..");
// EMCOM_saveparameters sends all values in one frame and succeeds only if re-reading them works.
if(EMCOM_saveparameters()){

k=ik.c_params.getSelectedIndex();
ik.removeil();

ik.c_params.removeAllItems();
int p=1;
for(int i=0;i<ik.numberofparameters;i++)ik.c_params.addItem(""+p++);
ik.c_params.setSelectedIndex(k);
ik.addil();

if(ik.lwcreated==1)ik.parview.refresh();
ik.dt("Save ok");
}
else {
ik.dt("Saving failed");
ik.errorText("Error", "Saving failed");
}
}
}

ik.setCursor(ik.cursor_normal);
ik.parview.setCursor(ik.cursor_normal);
ik.l_status.setText("");

// writeParameters sets save only when this file name is non-empty, so a programming run that also
// writes parameters reports its count here.
if(ik.et_filename_par.getText().length()>0){
ik.el_status.setText("Programmed: "+amount+" pcs");
ik.epbar.setValue(0);
}
save=false;
}
}

else if(monitor){ // Draw monitors
if(connected){
if(EMCOM_inuse==false){
int v=0;
int j=0;
// Counts enabled monitors into drawmonkpl. Then, starting at selmon, it skips disabled ones,
// wrapping to 0 and setting drawnow past the end of the list, and reads the first enabled monitor
// found.
for(int m=0;m<(ik.monlast+1);m++)if(ik.drawmon[m]!=0)j++;
ik.drawmonkpl=j;
for(int m=0;m<(ik.monlast+1);m++){
if(ik.drawmon[ik.selmon]==0){if(ik.selmon<ik.monlast)ik.selmon++;else{ik.selmon=0;ik.drawnow=1;}continue;}
v=readMon(ik.selmon);
break;
}
// Failed reads are tolerated while errorcounter lasts. A good read sets it to 3, failures bring it
// to 2, 1 and 0, and the fourth consecutive failure stops monitoring and reports the lost
// connection.
if(v==-1){
if(errorcounter>0)errorcounter--;
else{
connected=false;
monitor=false;
ik.setMonitorActive(false);
ik.mb_startstop.setText("Start");
ik.errorText("Error", "Connection lost");
}
k=lastvalues[ik.selmon];
System.out.println("err: "+k);
}
else{
lastvalues[ik.selmon]=v;
errorcounter=3;
ik.draw(ik.selmon,v);
}
if(ik.selmon<ik.monlast)ik.selmon++;
else{ik.selmon=0;ik.drawnow=1;}
// Only the legacy path pauses here; the EMCOM path is paced by waiting for each reply frame.
try{sleep(monitorInterval);}catch(InterruptedException e){}
}
else{ // EMCOM
int v=0;
int j=0;
for(int m=0;m<(ik.monlast+1);m++)if(ik.drawmon[m]!=0)j++;
ik.drawmonkpl=j;

for(int m=0;m<(ik.monlast+1);m++){
if(ik.drawmon[ik.selmon]==0){if(ik.selmon<ik.monlast)ik.selmon++;else{ik.selmon=0;ik.drawnow=1;}continue;}// not drawing
// EMCOM_readOneMonitor stores into ik.monitors, from which the value is taken.
if(EMCOM_readOneMonitor(ik.selmon)){v=ik.monitors[ik.selmon];}else v=-1;
break;
}
if(v==-1){
if(errorcounter>0)errorcounter--;
else{
connected=false;
monitor=false;
ik.setMonitorActive(false);
ik.mb_startstop.setText("Start");
ik.errorText("Error", "Connection lost");
}
k=lastvalues[ik.selmon];
System.out.println("err: "+k);
}
else{
lastvalues[ik.selmon]=v;
errorcounter=3;
ik.draw(ik.selmon,v);
}
if(ik.selmon<ik.monlast)ik.selmon++;
else{ik.selmon=0;ik.drawnow=1;}
}
}
}

else {
try{sleep(sleeptime1);}catch(InterruptedException e){}
}

// goon programs the file held in ik.fil: prgloaded false selects the legacy bootloader through
// cBootl, true selects EMCOM_cBootl. A successful run increments amount and may set save through
// writeParameters, which the next pass handles. Status is updated here only when no save follows.
if(goon){

ik.el_status.setText("Connecting..");

if(ik.fil.prgloaded==false){
ik.fil.loadBinary(ik.fil.selectedfile);
ik.epbar.setMaximum(ik.fil.totalpages);
if(cBootl()==0){
amount++;
writeParameters();
}
goon=false;
if(save==false){
ik.el_status.setText("Programmed: "+amount+" pcs");
ik.epbar.setValue(0);
}
}
else{
ik.fil.loadPRGBinary(ik.fil.selectedfile);
ik.epbar.setMaximum(ik.fil.totalpages);
if(EMCOM_cBootl()==0){
amount++;
writeParameters();
}
goon=false;
if(save==false){
ik.el_status.setText("Programmed: "+amount+" pcs");
ik.epbar.setValue(0);
}
}

}

}
else {
try{sleep(sleeptime1);}catch(InterruptedException e){}
}
}
}

/**
 * After a 1 s wait, sets save only when ik.fil.loadParams returns 1 and ik.checkdongle() returns
 * true, so the run loop writes those parameters on its next pass.
 */
void writeParameters(){
if(ik.et_filename_par.getText().length()>0){
ik.el_status.setText("Writing parameters");
try{sleep(1000);}catch(InterruptedException e){}

if(ik.fil.loadParams(ik.et_filename_par.getText())==1){
ik.dt("par file loaded");
if(ik.checkdongle())save=true;
}
else{
ik.errorText("Error", "Can't open parameter file");
}
}
else {
ik.dt("Ei par fileä");
}

}

/**
 * Reaches the bootloader through the legacy commands if the legacy handshake answers, otherwise
 * through the EMCOM boot frame. It then switches to 250000 baud and marks the EMCOM session
 * closed, so the next EMCOM_openPort opens it again. Returns 0 on success and 1 on a timeout.
 */
public int EMCOM_cBootl(){ // Connect to bootloader
int k=0;
int f_bindex=0;
inf.crc=0;

if(connect()==1){
ik.l_status.setText("");
if(enterBootLoader()!=1){
ik.setCursor(ik.cursor_normal);
ik.parview.setCursor(ik.cursor_normal);
ik.errorText("Error", "Connection timeout");
return 1;
}
}
else {
EMCOM_enterBootLoader();
}

emcom_portopened=false;

ik.l_status.setText("");
try{
jd.setBaudRate(250000);
jd.setDataCharacteristics(8,2,0);
}
catch(IOException e){System.out.println("emcom Bootl. setting failure "+e);}

tim.time=30;
// Sends 18 every 20 ms until the bootloader answers 19, giving up once tim.time, set to 30, reads
// 0.
while(true){ // Programming loop

writeByte(18);
try{sleep(20);}catch(InterruptedException e3){}
ik.dt("prg z");
if(tim.time==0){
ik.el_status.setText("Programming failed");
ik.epbar.setValue(0);
ik.setCursor(ik.cursor_normal);
ik.parview.setCursor(ik.cursor_normal);
ik.errorText("Error", "Programming timeout");
return 1;
}

if(readByte()==19){ik.dt("connected prg boot");ik.el_status.setText("Programming");break;}
}

k=0;
// Streams inf.bindex bytes; before each page of inf.pagesize bytes it sends 20 and waits for 21,
// and it advances the bar after each full page. Example: with a page size of 4 and 10 bytes,
// handshakes come before bytes 0, 4 and 8, and the bar advances twice.
while(f_bindex<inf.bindex){
// Each page starts with a handshake
if(k==0){writeByte(20);tim.time=20;while(readByte()!=21){ik.dt("w1");try{sleep(1);}catch(InterruptedException e){};if(tim.time==0){ik.el_status.setText("Programming failed"); ik.epbar.setValue(0);ik.setCursor(ik.cursor_normal);ik.parview.setCursor(ik.cursor_normal);ik.errorText("Error", "Programming timeout");return 1;}}}

writeByte(inf.byteTable[f_bindex]);
inf.crc=inf.crc16_update(inf.crc,inf.byteTable[f_bindex]);
f_bindex++;
k++;
if(k>=inf.pagesize){k=0;ik.epbar.setValue(ik.epbar.getValue()+1);}
}

// The device confirms the whole image with 22. All port flags are then cleared and the device
// closed, since it was left at 250000 baud.
tim.time=50;
while(readByte()!=22){ik.dt("w1");try{sleep(1);}catch(InterruptedException e){};if(tim.time==0){ik.el_status.setText("Programming failed"); ik.epbar.setValue(0);ik.setCursor(ik.cursor_normal);ik.parview.setCursor(ik.cursor_normal);ik.errorText("Error", "Programming timeout");return 1;}}

connected=false;
portopened=false;
emcom_portopened=false;
portFound=false;
ik.b_save.setEnabled(false);
ik.parview.b_write.setEnabled(false);
ik.l_status.setText("");

try{jd.close();}
catch(IOException e){System.out.println("Cannot close");}

ik.dt("prg update done");
return 0;
}

/**
 * Sends the frame 0x10 0xb0 with CRC, then waits for the bytes 0x11, 0xbe, 0x90 and 0x8d in that
 * order, discarding anything else. One tim.time budget of 20 covers all four waits. Returns 1 on
 * success and 0 on timeout; i is reset each time, so every byte goes into b[0].
 */
public int EMCOM_enterBootLoader(){ // Enter bootloader
int i=0;
byte[] b=new byte[29];
EMCOM_openPort();

try{sleep(150);}catch(InterruptedException e){}
tim.time=20;

char[] table=new char[20];
table[0]=0x10;
table[1]=0xb0;

sendDataTable(table,2);
ik.dt("emcom enter boot sent");

while(true){ // Wait response 1
b[i]=(byte)readByte();
if(b[i]==0x11){ik.dt("emcom boot response 1");break;}
try{
if(tim.time==0)return 0;
sleep(1);
}
catch(InterruptedException e){}
}

i=0;
while(true){ // Wait response 2
b[i]=(byte)readByte();
if((b[i]&0xff)==0xbe){ik.dt("emcom boot response 2");break;}
try{
if(tim.time==0)return 0;
sleep(1);
}
catch(InterruptedException e){}
}


i=0;
while(true){ // Wait response 3
b[i]=(byte)readByte();
if((b[i]&0xff)==0x90)break;
try{
if(tim.time==0)return 0;
sleep(1);
}
catch(InterruptedException e){}
}


i=0;
while(true){ // Wait response 4
b[i]=(byte)readByte();
if((b[i]&0xff)==0x8d)break;
try{
if(tim.time==0)return 0;
sleep(1);
}
catch(InterruptedException e){}
}

return 1;
}

public int cBootl(){ // Connect to bootloader
int k=0;
int i=0;
int f_bindex=0;
inf.crc=0;

if(connect()==1){
ik.l_status.setText("");
if(enterBootLoader()!=1){
ik.setCursor(ik.cursor_normal);
ik.parview.setCursor(ik.cursor_normal);
ik.errorText("Error", "Connection timeout");
return 1;
}
}
ik.l_status.setText("");
try{
jd.setBaudRate(250000);
jd.setDataCharacteristics(8,2,0);
}
catch(IOException e){System.out.println("Bootl. setting failure "+e);}

// Legacy programming syncs with 213 answered by 202, then before each page sends 211 and waits for
// 68, with the same page counting as in EMCOM_cBootl.
tim.time=30;
while(true){ // Programming loop

writeByte(213);
try{sleep(20);}catch(InterruptedException e3){}
if(tim.time==0){
ik.el_status.setText("Programming failed");
ik.epbar.setValue(0);
ik.setCursor(ik.cursor_normal);
ik.parview.setCursor(ik.cursor_normal);
ik.errorText("Error", "Programming timeout");
return 1;
}

if(readByte()==202){ik.el_status.setText("Programming");break;}
}

k=0;
while(f_bindex<inf.bindex){
// Each page starts with a handshake
if(k==0){writeByte(211);
tim.time=20;
while(readByte()!=68){ik.dt("w1");try{sleep(1);}catch(InterruptedException e){};if(tim.time==0){ik.el_status.setText("Programming failed"); ik.epbar.setValue(0);ik.setCursor(ik.cursor_normal);ik.parview.setCursor(ik.cursor_normal);ik.errorText("Error", "Programming timeout");return 1;}}}
writeByte(inf.byteTable[f_bindex]);
inf.crc=inf.crc16_update(inf.crc,inf.byteTable[f_bindex]);
f_bindex++;
k++;
if(k>=inf.pagesize){k=0;ik.epbar.setValue(ik.epbar.getValue()+1);}
}

// After the image the device sends two bytes, each read before the host answers with one byte of
// the xored checksum, high byte then low. A final 35 means success and gives 0.
tim.time=50;
while((i=readByte())==-1){try{sleep(1);}catch(InterruptedException e2){};if(tim.time==0){ik.el_status.setText("Programming failed"); ik.epbar.setValue(0);ik.setCursor(ik.cursor_normal);ik.parview.setCursor(ik.cursor_normal);ik.errorText("Error", "Programming timeout");return 1;}}
int devicecrc=(i&0xff)<<8;

// Checksum is sent xored with a fixed value
int crcx=inf.crc^0x3a93;
writeByte((crcx&0xff00)>>8);

tim.time=50;
while((i=readByte())==-1){try{sleep(1);}catch(InterruptedException e2){};if(tim.time==0){ik.el_status.setText("Programming failed"); ik.epbar.setValue(0);ik.setCursor(ik.cursor_normal);ik.parview.setCursor(ik.cursor_normal);ik.errorText("Error", "Programming timeout");return 1;}}
devicecrc=devicecrc|i&0xff;

writeByte(crcx&0x00ff);

tim.time=50;
while((i=readByte())==-1){try{sleep(1);}catch(InterruptedException e2){};if(tim.time==0){ik.el_status.setText("Programming failed"); ik.epbar.setValue(0);ik.setCursor(ik.cursor_normal);ik.parview.setCursor(ik.cursor_normal);ik.errorText("Error", "Programming timeout");return 1;}}

if(i!=35)ik.errorText("Error", "Programming failed");

connected=false;
portopened=false;
portFound=false;
ik.b_save.setEnabled(false);
ik.parview.b_write.setEnabled(false);
ik.l_status.setText("");

try{jd.close();}
catch(IOException e){System.out.println("Cannot close");}

return i==35?0:1;
}

/**
 * Sends 190 and waits for 123 within a tim.time budget of 60, pauses 150 ms, then sends 189 and
 * waits for 124 with a fresh budget of 60. Returns 1 when both arrive and 0 on timeout.
 */
public int enterBootLoader(){ // Enter bootloader
int i=0;

try{sleep(150);}catch(InterruptedException e){}
tim.time=60;

writeByte(190); // 190 CMD
while(true){
i=readByte();
if(i==123)break;

try{
if(tim.time==0)return 0;
sleep(1);
}
catch(InterruptedException e){}
}

try{sleep(150);}catch(InterruptedException e){}
tim.time=60;
writeByte(189); // 189 CMD2
i=readByte();
ik.dt("boot 2: "+i);
while(i!=124){
try{
if(tim.time==0)return 0;
sleep(1);
}
catch(InterruptedException e){}
i=readByte();
}

return 1;
}

/**
 * Returns 2 when no port was found, and 0 if 214 is not answered by 218 before tim.time, set to 3,
 * reads 0. Otherwise returns 1 after reading the device description into ik and setting connected.
 * After the byte 1, each field is requested with 100 and 15 ms pauses in a fixed order: protocol
 * version, device version, name length and name, parameter counts, monitor counts, a limits byte,
 * then min and max limits.
 */
public int tryConnect(){

if(portFound){

int i;

int delay=15;

tim.time=3;
while(true){
writeByte(214);
try{sleep(delay);}catch(InterruptedException e){}
if(tim.time==0){ik.dt("timeout 1");return 0;}
if(readByte()==218) break;
}

while(true){if((i=readByte())==-1) break; try{sleep(delay);}catch(InterruptedException e){}} // Clear rx buffer

try{sleep(delay);}catch(InterruptedException e){}
writeByte(1);
try{sleep(delay);}catch(InterruptedException e){}

ik.e_protver=readByte();
ik.dt("Protocol ver: "+ik.e_protver);

writeByte(100);
try{sleep(delay);}catch(InterruptedException e){}

ik.e_devicever=readByte();
ik.dt("Device ver: "+ik.e_devicever);

writeByte(100);
try{sleep(delay);}catch(InterruptedException e){}

// Read name length
ik.e_letters=readByte();
ik.dt("Letters: "+ik.e_letters);
ik.e_name="";
for(int k=0;k<ik.e_letters;k++){
writeByte(100);
try{sleep(delay);}catch(InterruptedException e){}
ik.e_name+=(char)readByte();
}
ik.dt("Name: "+ik.e_name);

// Bit 7 of the protocol version sets e_control. If its low three bits are below 2 the label shows
// only the name; otherwise it shows name and version, formatted as in parseEmcomData.
if((ik.e_protver&0x80)==0x80){
ik.e_control=true;
}
else ik.e_control=false;

if((ik.e_protver&0x07)<2){
ik.l_productname.setText(ik.e_name);
}
else{ // Use device/product version
if(ik.e_devicever>=10){
String s=""+ik.e_devicever;
String s2="";
if(ik.e_devicever>=100){
s2=s.charAt(0)+""+s.charAt(1)+"."+s.charAt(2);
}
else if(ik.e_devicever>=10){
s2=s.charAt(0)+"."+s.charAt(1);
}
ik.l_productname.setText(ik.e_name+"  v"+s2);
ik.e_productver=s2;
}
}

writeByte(100);
try{sleep(delay);}catch(InterruptedException e){}

writeByte(100);
try{sleep(delay);}catch(InterruptedException e){}

ik.params8bit=readByte();
ik.dt("8bit params: "+ik.params8bit);

writeByte(100);
try{sleep(delay);}catch(InterruptedException e){}

ik.params16bit=readByte();
ik.dt("16bit params: "+ik.params16bit);

ik.numberofparameters=ik.params8bit+ik.params16bit;

// MONITORS
writeByte(100);
try{sleep(delay);}catch(InterruptedException e){}
ik.monitor8bit=readByte();
ik.dt("8bit monitor: "+ik.monitor8bit);

writeByte(100);
try{sleep(delay);}catch(InterruptedException e){}
ik.monitor16bit=readByte();
ik.dt("16bit monitor: "+ik.monitor16bit);

writeByte(100);
try{sleep(delay);}catch(InterruptedException e){}
i=readByte();

ik.dt("Limits: "+i);

for(int k=0;k<ik.params8bit;k++){
writeByte(100);
try{sleep(delay);}catch(InterruptedException e){}
ik.parameters_limmin[k]=readByte();
ik.dt("par8bit lmin: "+ik.parameters_limmin[k]);
}

for(int k=0;k<ik.params8bit;k++){
writeByte(100);
try{sleep(delay);}catch(InterruptedException e){}
ik.parameters_limmax[k]=readByte();
ik.dt("par8bit lmax: "+ik.parameters_limmax[k]);
}

for(int k=0;k<ik.params16bit;k++){
// read16bit(100) sends 100 instead of a parameter index, so each 16-bit limit is simply the next
// two bytes of the stream.
ik.parameters_limmin[k+ik.params8bit]=read16bit(100);
ik.dt("par16bit lmin: "+ik.parameters_limmin[k+ik.params8bit]);
}

boolean got16=false;
for(int k=0;k<ik.params16bit;k++){
ik.parameters_limmax[k+ik.params8bit]=read16bit(100);
ik.dt("par16bit lmax: "+ik.parameters_limmax[k+ik.params8bit]);
got16=true;
}

if(got16){
writeByte(100);
try{sleep(delay);}catch(InterruptedException e){}
}

// numberofmonitors gets the count and monlast the last index: 3 monitors give monlast 2, and none
// gives 0.
ik.monlast=ik.monitor8bit+ik.monitor16bit;
ik.numberofmonitors=ik.monlast;
if(ik.monlast>0)ik.monlast--;

ik.cu.nextcolor=1;
ik.selmon=0;
ik.drawmonkpl=0;
ik.currentmon=0;
for(int j=0;j<100;j++)ik.drawmon[j]=0;
ik.removeilm();

int j=ik.c_monitor.getSelectedIndex();
if(j<0)j=0;

int p=1;
ik.c_monitor.removeAllItems();
for(int i2=0;i2<ik.monitor8bit;i2++)ik.c_monitor.addItem(""+p++);
for(int i2=0;i2<ik.monitor16bit;i2++)ik.c_monitor.addItem(""+p++);

// Keeps the previous monitor selection if it still exists, otherwise selects the last item.
// Example: previous index 5 with 3 monitors gives 2; with no monitors j becomes -1, which clears
// the selection.
if((p-1)<=j)j=p-2;

ik.c_monitor.setSelectedIndex(j);
ik.addilm();

ik.l_status.setText("");
connected=true;
return 1;
}
else{
return 2;
}
}

/**
 * Each EMCOM request sends a one-byte command frame and accepts only a reply whose command is one
 * higher (0xf0 gives 0xf1) and whose CRC checks.
 */
public boolean EMCOM_readDeviceInfo(){
int com;
char[] table=new char[20];
table[0]=0xf0; // request device info

sendDataTable(table,1);

if(readDataTableWithTimeout()){

com=getEmcomData();

if(com==0xF1){ // check command
parseEmcomData(com);
return true;
}


}

return false;
}

public boolean EMCOM_readMonitors(){
int com;
char[] table=new char[20];
table[0]=0xC0; // request monitor list

sendDataTable(table,1);

if(readDataTableWithTimeout()){

com=getEmcomData();

if(com==0xC1){ // check command
parseEmcomData(com);
return true;
}
}

return false;
}

public boolean EMCOM_readOneMonitor(int mon){
int com;
char[] table=new char[20];

table[0]=0xC2; // request one monitor
// Monitor numbers go out 1-based, matching the decrement in parseEmcomData.
table[1]=(char)(mon+1);

sendDataTableMonitor(table,2);

if(readDataTableWithTimeoutMonitor()){
com=getEmcomData();
if(com==0xC3){ // check command
parseEmcomData(com);
return true;
}
else return false;
}

return false;
}

public boolean EMCOM_readParameterValues(){
int com;
char[] table=new char[20];
ik.dt("LUETAAN PARAMETRIT");
table[0]=0xb0; // request parameter list

sendDataTable(table,1);

if(readDataTableWithTimeout()){
com=getEmcomData();

if(com==0xb1){ // check command
parseEmcomData(com);
return true;
}
}

return false;
}

/**
 * Minimum and maximum limits take two exchanges with a 150 ms gap; both must succeed, and each
 * parse overwrites the parameter counts.
 */
public boolean EMCOM_readParameterLimits(){
int com;
char[] table=new char[20];
table[0]=0xb3; // request min parameter limits

sendDataTable(table,1);

if(readDataTableWithTimeout()){
com=getEmcomData();

if(com==0xb4){ // check command
parseEmcomData(com);
}
else{
return false;
}
}
else{
return false;
}

try{sleep(150);}catch(InterruptedException e){}

table[0]=0xb5; // request max parameter limits

sendDataTable(table,1);

if(readDataTableWithTimeout()){
com=getEmcomData();

if(com==0xb6){ // check command
parseEmcomData(com);
}
else{
return false;
}
}
else{
return false;
}

return true;
}

/**
 * Sends 0xb2, the count, then each value high byte first: parameters 0x0102 and 0x00ff give b2 02
 * 01 02 00 ff plus CRC. No reply is read for the write itself; success means a re-read of the
 * values 300 ms later worked, which refreshes ik.parameters with what the device now holds. d has
 * room for 149 values.
 */
public boolean EMCOM_saveparameters(){
int i=0,k;
char[] d=new char[300];
ik.dt("TALLENNETAAN-------------++++++++++++++++++++++++++++");
d[i++]=0xb2;
d[i++]=(char)ik.numberofparameters;

for(k=0;k<ik.numberofparameters;k++){
d[i++]=(char)((ik.parameters[k]&0xff00)>>8);
d[i++]=(char)(ik.parameters[k]&0x00ff);
}

sendDataTable(d,i);

try{sleep(300);}catch(InterruptedException e){}

if(EMCOM_readParameterValues()){
return true;
}
return false;
}

/**
 * Needs an open EMCOM session. It drains stale input and empties the monitor list, then rebuilds
 * the list from the monitor count in the device info reply and resets the monitor drawing state.
 */
public boolean EMCOM_tryConnect(){

if(emcom_portopened){

tim.time=50;

try{sleep(150);}catch(InterruptedException e){}
ik.dt("clr");
clearReceiveBuffer();
ik.dt("clr done");

ik.removeilm();
ik.c_monitor.removeAllItems();
ik.numberofmonitors=0;

if(EMCOM_readDeviceInfo()==false)return false;
try{sleep(150);}catch(InterruptedException e){}

for(int i2=0;i2<ik.numberofmonitors;i2++)ik.c_monitor.addItem(""+(i2+1));

ik.cu.nextcolor=1;
ik.selmon=0;
ik.drawmonkpl=0;
ik.currentmon=0;
for(int j=0;j<100;j++)ik.drawmon[j]=0;
ik.addilm();

ik.setCursor(ik.cursor_normal);
ik.parview.setCursor(ik.cursor_normal);

ik.l_status.setText("");
connected=true;
return true;
}
else return false;
}

public boolean EMCOM_connect(){
ik.l_status.setText("Connecting..");
if(EMCOM_openPort()!=0){return false;}
return EMCOM_tryConnect();
}

/**
 * The result of openPort is ignored; the portFound check and the handshake in tryConnect decide
 * the outcome.
 */
public int connect(){ // Connect to firmware
ik.l_status.setText("Connecting..");
openPort();
return tryConnect();
}

/**
 * A missing reply stores -1 as the parameter value.
 */
public void readParams(){
for(int k=0;k<ik.params8bit;k++){
ik.parameters[k]=read8bit(k);
ik.dt("par8bit "+(k+1)+": "+ik.parameters[k]);
}
for(int k=0;k<ik.params16bit;k++){
ik.parameters[k+ik.params8bit]=read16bit(k+ik.params8bit);
ik.dt("par16bit "+(k+ik.params8bit+1)+": "+ik.parameters[k+ik.params8bit]);
}

if(ik.lwcreated==1)ik.parview.refresh();

ik.setCursor(ik.cursor_normal);
}

/**
 * Waits for the acknowledge byte 100, polling every 5 ms, until tim.time, set to 30, reads 0.
 * Returns 1 on acknowledge and 0 on timeout.
 */
public int waitack(){
tim.time=30;
final int delay=5;

while(readByte()!=100){
if(tim.time==0){
return 0;
}
try{sleep(delay);}catch(InterruptedException e3){}
}
return 1;
}

/**
 * The write command is the index with bit 7 set (index 3 gives 0x83). 16-bit values go high then
 * low, each acknowledged, and are verified with read16bit. 8-bit values are verified by sending
 * the index as a read request and comparing the reply. Returns 0 on a mismatch.
 */
public int writeParam(int ind,int data){

writeByte(ind|0x80);
waitack();

if(ind>=ik.params8bit){
writeByte((data&0xff00)>>8);
waitack();
writeByte(data&0x00ff);
waitack();
if(data!=read16bit(ind))return 0;
}
else{
writeByte(data);
waitack();
writeByte(ind);
try{sleep(20);}catch(InterruptedException e){}
if(readByte()!=data)return 0;
}

allowMonitoring=true;
return 1;
}

/**
 * Sends the commit command 191, reads and discards one reply byte, and always returns 1.
 */
public int saveParams(){
allowMonitoring=false;
cont=false;
tim.time=30;
final int delay=150;
try{sleep(delay);}catch(InterruptedException e){}

writeByte(191);
try{sleep(delay);}catch(InterruptedException e){}
readByte();
allowMonitoring=true;
return 1;
}

/**
 * Sends ind as a read request and takes the high byte, then sends 100 for the low byte. Replies
 * 0x01 and 0x2c give 300; any missing byte gives -1.
 */
public int read16bit(int ind){
int g=0,i;
writeByte(ind);
i=readByte();
if(i==-1){return -1;}
g=i<<8;

writeByte(100);
i=readByte();
if(i==-1){return -1;}
g|=i;

return g;
}

public int read8bit(int ind){
writeByte(ind);
return readByte();
}

/**
 * Monitors are read at index 45 plus the monitor number, those below monitor8bit as one byte and
 * the rest as two. Example: with 2 eight-bit monitors, monitor 3 is read by read16bit(48).
 */
int readMon(int ind){
final int start=45;

if(ind<ik.monitor8bit){
return read8bit(start+ind);
}
return read16bit(start+ind);
}

}
