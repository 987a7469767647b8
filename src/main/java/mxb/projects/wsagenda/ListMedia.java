package mxb.projects.wsagenda;

/**
 * Plain holder for a recording: its folder (as passed in, relative), its file name and its size in
 * bytes.
 */
public class ListMedia {
	public String path;
	public String filename;
	public long size;

	public ListMedia(String path, String filename, long size){
		this.path = path;
		this.filename = filename;
		this.size = size;
	}

}
