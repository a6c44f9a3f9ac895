/*
 * Saves files from multipart requests, GET or POST alike, under /sdcard/<IOIOScript.appName>. Each
 * file part's field name names a subfolder, and "." names the base folder. Form fields are only
 * logged. Folder and file paths are checked against canonical paths with isWithin before any
 * folder is created or file written. After all parts are handled, a servlet whose IsIDE init
 * parameter is "yes" asks the running script to refresh, and the reply is {"status":"ok"}.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class FileUploadServlet extends HttpServlet {
	
	private static String logTag = "Nxt";
	
	@SuppressWarnings("unchecked")
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException  {
		
		try {

			if( ServletFileUpload.isMultipartContent(req) ) {

				DiskFileItemFactory factory;
				
				Log.d(logTag,"DiskFileItemFactory...");
				factory = new DiskFileItemFactory();
				factory.setRepository( new File("/sdcard") );
				// Parts up to 100000 bytes stay in memory, while larger ones are buffered as
				// temporary files in /sdcard.
				factory.setSizeThreshold(100000);
				
				Log.d(logTag,"ServletFileUpload...");
				ServletFileUpload upload = new ServletFileUpload(factory);
				// A single file over 10485760 bytes (10 MiB) makes parseRequest throw, which fails
				// the whole request.
				upload.setFileSizeMax(10485760);
				
				Log.d(logTag,"parseRequest...");
				List<FileItem> fileItemsList = upload.parseRequest(req);
				
				Log.d(logTag,"fileItemsList...");
				
				for (FileItem fileItem : fileItemsList) {
					
					// Process a regular form field
					if (fileItem.isFormField()) {
						String name = null;
						
						name = fileItem.getFieldName();
						
						String value = null;
						
						if( name.equals("appname") ) 
							value = fileItem.getString();
				
						Log.d("Nxt", "App Name = "+value );
						
					}
					// Process a file upload
					else {
						
						String fieldName = fileItem.getFieldName();
						String fileName = fileItem.getName();
						String contentType = fileItem.getContentType();
						boolean isInMemory = fileItem.isInMemory();
						long sizeInBytes = fileItem.getSize();
						
						// An empty name marks a file input left blank, so that part is skipped.
						if( fileName.length() > 0 ) {
							
							String basePath = "/sdcard/"+IOIOScript.appName;
							String path = basePath;
							
							if( !fieldName.equals(".") )
								path += "/"+fieldName;						
							
							// Rejects field names that climb out of the base folder, such as
							// "../x".
							if( !isWithin( new File(basePath), new File(path) ) )
								throw new IOException("Invalid upload folder: " + fieldName);
							
							Log.d(logTag, "Creating dir: " + path );
							
							ScriptFileUtils.createDirs( path, "" );
							
							// Save the uploaded file
							String savePath = path + "/" + fileName;
							
							Log.d(logTag, "Writing file: " + savePath );
							
							File uploadedFile = new File( savePath );
							
							// The name must resolve to a child of path and not to path itself, so
							// names like "." or "sub/.." are refused.
							if( !isWithin( new File(path), uploadedFile ) || uploadedFile.getCanonicalPath().equals( new File(path).getCanonicalPath() ) )
								throw new IOException("Invalid upload file name: " + fileName);
								
							fileItem.write( uploadedFile );						
						}
					}
				}
				
		        if ("yes".equals(getInitParameter("IsIDE")))
		        {
					IOIOScript.instance.callScript("OnIDE( 'refresh' )", true);
		        }
			} 
		} catch (Exception e) {
			// Any failure surfaces as a ServletException, so the ok reply below is written only
			// when every part succeeded or the request was not multipart.
			throw new ServletException("File upload failed: " + e.getMessage() );
		}
	
		res.setHeader("Pragma","no-cache");
		res.setHeader("Access-Control-Allow-Origin","*");

		PrintWriter w = res.getWriter();
		w.println("{\"status\":\"ok\"}");
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
		doGet(req, res);
	}	

	/**
	 * True when target's canonical path equals base's or lies below it; the added separator stops
	 * /sdcard/App from matching /sdcard/AppX.
	 */
	private static boolean isWithin(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}
}
