/**
 * The program's start: opens the main window.
 */
class Paramlite
{
public static void main(String[] args)
{
 new Fra(new Paramlite());
}
}
