/**
 * Only the type of an unused SerialCom field.
 */
class Timeout2
{
}
