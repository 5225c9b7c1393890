/*
 * Holds five String fields for one picture, each assigned by the constructor from the parameter in
 * the same position.
 */
package com.caldero.info;

public class PictureInfo {
	public String fileIdx;
	public String fileTypeCd;
	public String fileUrl;
	public String msgIdx;
	public String groupIdx;
	
	public PictureInfo(String _fileIdx, String _fileTypeCd, String _fileUrl, String _msgIdx, String _groupIdx) {
		this.fileIdx = _fileIdx;
		this.fileTypeCd = _fileTypeCd;
		this.fileUrl = _fileUrl;
		this.msgIdx = _msgIdx;
		this.groupIdx = _groupIdx;
	}
}
