/*
 * Holds one file entry from a certificate summary and checks a local copy of that file against its
 * expected MD5. CertificateSummary fills the public fields from JSON. A caller may set a local
 * path, which IsValid prefers over FileName when hashing.
 */
package com.obnemex.sdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CertificateFile {
	public String FileName;
	public String MD5;
	public int Updated;
	public String SHA1;
	public String URL;
	public String size;
	private String _LocalFileName;
	
	private static final String TAG="CertificateFile";
	
	public void setLocalFileName(String value)
	{	
		_LocalFileName=value;
	}
	public String getLocalFileName()
	{
		return _LocalFileName;
	}
	
	/**
	 * Returns false when both paths are null. Returns true when MD5 is empty, without touching the
	 * file. Otherwise it returns true only if the file exists and its hash equals MD5, so a null
	 * MD5 gives false.
	 */
	public Boolean IsValid()
	{
		String szFileName=_LocalFileName;
		if (szFileName==null)
		{
			szFileName=FileName;
		}
		
		Boolean b=false;
		
		if (szFileName==null)
		{
			return b;
		}
		
		try
		{
			if ("".equals(MD5))
			{
				b=true;
			}
			else
			{
				Util.LogDebug(TAG, "IsValid","LocalFileName:" +szFileName);
				try
				{
					File f=new File(szFileName);
					if (f.exists())
					{
						FileInputStream fis=new FileInputStream(szFileName);
						String LocalMD5=Util.md5(fis);
						Util.LogDebug(TAG, "IsValid","LocalMD5:" +LocalMD5);
						Util.LogDebug(TAG, "IsValid","MD5:" +MD5);
						if (LocalMD5!=null && LocalMD5.equals(MD5))		
						{
							b=true;
						}
					}
				}
				catch(IOException ex)
				{
					Util.LogDebug(TAG, "IsValid","IOException" +ex.toString());			
				}
			}
		}
		catch (Exception e) {
			Util.LogDebug(TAG, "IsValid", e.toString());
			Util.LogDebug(TAG, "IsValid", e.getStackTrace().toString());
		}
		return b;
	}
}
