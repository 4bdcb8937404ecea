/*
 * Base for exporters that write BibData either to a file chosen in a save dialog or to a given
 * writer. askExportFile keeps asking until it gets a file with the right extension, then opens it
 * and records it. getFileURL later turns the recorded file into a file: address.
 */
package dalvono;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public abstract class Exporter {
    JFileChooser fc;
    File file;
    

    public abstract void export(BibData bibdata);

    public abstract void export(BibData bibdata,PrintWriter out);


    public String getFileURL(){
	String fileURL=null;
	// Null until askExportFile has stored a chooser selection.
	if (file!=null) fileURL="file:"+file.getAbsolutePath();
	return fileURL;
    }
    /**
     * Returns null when the dialog is cancelled, the open fails, or the replace question is
     * cancelled or closed. A wrong extension, or a No to replacing, reopens the dialog by
     * recursion. The filter must be a FilterMaker, since its extension is read for the message.
     */
    protected PrintWriter askExportFile(FileFilter filefilter){
	PrintWriter out=null;
	int answer;
	
	fc=new JFileChooser();
	fc.addChoosableFileFilter(filefilter);
	fc.setAcceptAllFileFilterUsed(false);
	fc.setCurrentDirectory(new File("."));
	int returnVal=fc.showSaveDialog(null);
	
	file=fc.getSelectedFile();
	if (returnVal==JFileChooser.APPROVE_OPTION){	
	    if (!filefilter.accept(file)){
		JOptionPane.showMessageDialog(null,
					      "The given extension is not correct, please choose"+
					      " a file with the extension  ."+
					      ((FilterMaker)filefilter).
					      getFilterExtension());
		return askExportFile(filefilter);
	    }
	    else if (file.exists() &&
		     (answer=JOptionPane.showConfirmDialog(null,
						    "File "+file+
						    " already exits.\n Replace it?"))!=JOptionPane.YES_OPTION){
		return answer==JOptionPane.NO_OPTION ? askExportFile(filefilter) : null;
	    }
	    else {
		try {
		    out=new PrintWriter(new FileWriter(file));
		}catch(IOException e){System.out.println(e);return null;}  
	    }
	}
	return out;
    }    
    public static class FilterMaker extends FileFilter{
	String ext;
	String description;
	private final Exporter exporter;

	/**
	 * Directories pass so the chooser can still navigate into them; files pass only when their
	 * lowercased extension equals ext, so ext must be given in lowercase.
	 */
	public boolean accept(File f){
	    if (f!=null){
		if (f.isDirectory())return true;
		String extension=getExtension(f);
		if (ext.equals(extension)) return true;
	    }
	    
	    return false;
	}
	public String getDescription() {return description;}
	public String getFilterExtension(){return ext;}
	public String getExtension(File f){
	    if (f!=null){
		String filename=f.getName();
		// The dot must be neither first nor last: report.BIB gives bib, while .bib and report.
		// give null.
		int pindex=filename.lastIndexOf('.');
		if (pindex>0 && pindex<filename.length()-1){
		    return filename.substring(pindex+1).
			toLowerCase();
		}
	    }
	    return null;
	}
	public FilterMaker(Exporter exporter,String ext,String description){
	    this.exporter=exporter;
	    this.ext=ext;
	    this.description=description;
	}
    }
}
