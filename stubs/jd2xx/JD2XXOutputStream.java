// Stand-in for the jd2xx driver binding, written from SerialCom's calls: only used as a field type.
package jd2xx;

public class JD2XXOutputStream
{
}
