/**
 * Created by SerialCom and otherwise unused.
 */
class Testtimer
{
}
