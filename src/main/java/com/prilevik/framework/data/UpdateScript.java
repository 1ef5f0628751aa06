/*
 * Builds one update step from a sequence of name and text pairs: each Parse call maps the name to
 * a field tag or, for a command name, sets Type, then stores the text in the matching field. The
 * calls must start with a command name such as Download or Unzip so that Type is set before any
 * field tag arrives, because switching on a null Type throws NullPointerException. Name matching
 * is exact and case-sensitive, and unknown names are ignored.
 */
package com.prilevik.framework.data;

public class UpdateScript {
	/**
	 * Tag codes returned by XmlTagInt and matched by SetValue; -1 means the name set Type or
	 * matched nothing.
	 */
	private static final int TITLE = 1;
	private static final int TYPE = 2;
	private static final int FILENAME = 3;
	private static final int LENGTH = 4;
	private static final int SOURCEURI = 5;
	private static final int TARGETURI = 6;
	private static final int COMMANDURI = 7;
	private static final int OPTION = 8;
	private static final int CABURI = 9;
	private static final int PLISTURI = 10;
	private static final int STOREURI = 11;
	private static final int HTMLURI = 12;
	/**
	 * Step kinds; XmlTagInt maps the name DeleteFile to DeleteFlie, and every other value is
	 * reached by its own spelling.
	 */
	public enum Command {
		Install, CopyFile, MoveFile, Unzip, CommandLine, Download, DeleteFlie, DeleteFloder,iPhoneAppInstall, iPhoneUrlInstall,
	}
	public Command Type;
	
	public String ZipTargetUri;
	public String FileName;
	public String Length;
	public String CabUri;
	public String SourceUri;
	public String TargetUri;
	public String CommandUri;
	public String plistUri;
	public String htmlUri;
	public String storeUri;
	public String Title;
	public String Option;
	
	public UpdateScript(){
		
	}
	
	public void Parse(String name,String _text)
	{
		// The tag lookup runs first, so a command name sets Type within this same call; it returns
		// -1 and SetValue then stores nothing. Example: Parse("Download", t) sets Type, then
		// Parse("sourceUri", u) gets tag 5 and sets SourceUri to u.
		int tag = XmlTagInt(name);
		switch (Type){
		case Install: case CopyFile: case MoveFile:
		case Unzip: case CommandLine: case Download:
		case DeleteFlie: case DeleteFloder: case iPhoneAppInstall: case iPhoneUrlInstall:
			SetValue(tag, _text);
			break;
		default:
			break;
		}		
	}
	
	/**
	 * Returns the tag for a field name, or -1 either after setting Type for a command name or when
	 * nothing matches; a null name throws NullPointerException at the first equals.
	 */
	private int XmlTagInt(String name)
	{
		int ret = -1;
		if (name.equals("title"))
            ret = TITLE;
        else if (name.equals("type"))
            ret = TYPE;
        else if (name.equals("filename"))
            ret = FILENAME;
        else if (name.equals("length"))
            ret = LENGTH;
        else if (name.equals("sourceUri"))
            ret = SOURCEURI;
        else if (name.equals("targetUri"))
        	ret = TARGETURI;
        else if (name.equals("commandUri"))
        	ret = COMMANDURI;
        else if (name.equals("option"))
        	ret = OPTION;
        else if (name.equals("cabUri"))
        	ret = CABURI;
        else if (name.equals("storeUri"))
        	ret = STOREURI;
        else if (name.equals("plistUri"))
        	ret = PLISTURI;
        else if (name.equals("htmlUri"))
        	ret = HTMLURI;
        else if (name.equals("Install"))
        	Type = Command.Install;
        else if (name.equals("CopyFile"))
        	Type = Command.CopyFile;
        else if (name.equals("MoveFile"))
        	Type = Command.MoveFile;
        else if (name.equals("CommandLine"))
        	Type = Command.CommandLine;
        else if (name.equals("Download"))
        	Type = Command.Download;
        else if (name.equals("Unzip"))
        	Type = Command.Unzip;
        else if (name.equals("DeleteFloder"))
        	Type = Command.DeleteFloder;
        else if (name.equals("DeleteFile"))
        	Type = Command.DeleteFlie;
        else if (name.equals("iPhoneUrlInstall"))
        	Type = Command.iPhoneUrlInstall;
        else if (name.equals("iPhoneAppInstall"))
        	Type = Command.iPhoneAppInstall;
        return ret;
	}
	
	/**
	 * Tags TYPE and -1 have no case here, so the text given with the name type is not stored; a
	 * repeated tag overwrites the earlier value.
	 */
	private void SetValue(int tag,String value)
	{
		switch (tag){
		  case TITLE:
        	  Title = value;
              break;
          case FILENAME:
              FileName = value;
              break;
          case LENGTH:
        	  Length = value;
              break;
          case SOURCEURI:
        	  SourceUri = value;
              break;
          case TARGETURI:
        	  TargetUri = value;
              break;
          case COMMANDURI:
        	  CommandUri = value;
              break;
          case OPTION:
        	  Option = value;
              break;
          case CABURI:
        	  CabUri = value;
              break;
          case PLISTURI:
        	  plistUri = value;
              break;
          case STOREURI:
        	  storeUri = value;
              break;
          case HTMLURI:
        	  htmlUri = value;
              break;
		}
	}
}
