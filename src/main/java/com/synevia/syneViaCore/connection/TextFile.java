/*
 * Keeps a file name and its text content, read from a directory at construction or set later.
 * saveToDirectory writes the content back under the same name into a given folder. Both reading
 * and writing use the platform default charset.
 */
package com.synevia.syneViaCore.connection;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Class for reading and keeping content of text files.
 * Contains content of the file and file name.
 */
final public class TextFile {

	private String name;
	private String content;
	
	/**
	 * Leaves content null, so set it before saveToDirectory, which fails when writing a null
	 * string.
	 */
	public TextFile(String fileName)
	{
		super();
		this.name = fileName;
		
	}
	
	public TextFile(String fileName, String directory) throws IOException 
	{
		super();
		this.name = fileName;
		
		File file = new File(directory+"/"+fileName);
        BufferedReader in = new BufferedReader(new FileReader(file.getAbsolutePath()));
        String line;
        content = "";
        while ((line = in.readLine()) != null){

        	// readLine drops line terminators, so each line gets "\n" back; a file without a final
        	// newline gains one, and CRLF becomes LF.
        	content+=line+"\n";
        }
        in.close();
		
	}

	final public String getName() {
		return name;
	}

	final public String toString()
	{
		return this.name;
	}
	
	final public String getContent() {
		return content;
	}

	final public void setContent(String content) {
		this.content = content;
	}
	
	final public void saveToDirectory(String folder) throws IOException{
		// The path is joined with "/", and an existing file of that name is overwritten.
		File file = new File(folder+"/"+this.name);
		FileOutputStream raw = new FileOutputStream(file);
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(raw));
		out.write(this.content);
		out.close();
	}
}
