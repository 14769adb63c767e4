/**
 * The program file chooser's filter.
 */
class EpgFileFilter extends SavFileFilter
{
public EpgFileFilter(String extension, String description)
{
 super(extension,description);
}
}
