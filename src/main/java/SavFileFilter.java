/*
 * File-chooser filter that accepts folders, so they can still be browsed, and names ending in a
 * dot plus extension, compared case-sensitively; extension "par" with description "X" is listed as
 * "X (.par)".
 */
import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files with the given extension.
 */
class SavFileFilter extends FileFilter
{
String extension;
String description;

public SavFileFilter(String extension, String description)
{
 this.extension=extension;
 this.description=description;
}
public boolean accept(File f)
{
 return(f.isDirectory()||f.getName().endsWith("."+extension));
}
public String getDescription()
{
 return(description+" (."+extension+")");
}
}
