/*
 * Serves the IDE's commands, chosen by the "cmd" parameter, after turning away cross-origin
 * browser requests. File commands join a relative name onto /sdcard/<appName>/ and use
 * ScriptFileUtils to list, create, read, rename or delete entries. App commands close the current
 * activity with finishNewActivity and pass an OnIDE(...) call to the running script through
 * callScript. Add, delete and rename also send OnIDE('refresh') so the script sees the change.
 * Replies are small JSON objects carrying a status field, written to the response whatever the
 * outcome.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
*
* FileCommandServlet handles the IDE interface, covering file
* operations and communication with the running apps.
**/
public class FileCommandServlet extends HttpServlet
{
	private static String logTag = "Nxt";

	private static String scriptArg(String s)
	{
		return ExtensionHelper.escapeForCallback(s);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
		throws IOException
	{
		PrintWriter	out = resp.getWriter();

		resp.setHeader("Pragma", "no-cache");
		// Only pages served from this server may send commands
		String origin = req.getHeader("Origin");
		if( (origin!=null && !origin.endsWith("//"+req.getHeader("Host")))
			|| "cross-site".equals(req.getHeader("Sec-Fetch-Site")) )
		{
			resp.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}

		// cmd must be present; it is lowercased, so "LIST" and "list" match alike.
		String cmd = req.getParameter("cmd").toLowerCase();
		
		Log.d(logTag, "IDE command: " + cmd);

		if( cmd.equals("list") )
		{
			String sFolder = req.getParameter("dir");
			// A folder containing ".." gets a not-found status instead of a listing outside the
			// app folder.
			if( sFolder.indexOf("..")!=-1 )
			{
				out.println( "{\"status\":\"file not found\"}" );
				return;
			}
			// The listing string is placed as-is between the brackets of the JSON "list" array.
			String s = ScriptFileUtils.listFiles( "/sdcard/"+IOIOScript.appName+"/"+sFolder,"",",",true,0,"",true );
			out.println("{"+
				"\"status\":\"ok\", "+
				"\"list\":["+
					s+
				"]"+
			"}");
		}
		else if( cmd.equals("getinfo") )
		{
			// lastprog is the name the run command last saved under "_LastApp".
			out.println("{\"status\":\"ok\", \"lastprog\":\"" + ScriptFileUtils.loadText(IOIOScript.instance,"_LastApp",null,"spremote" ) + "\", \"appname\":\""+IOIOScript.appName+"\"}" );
		}
		else if( cmd.equals("getsamples") )
		{
			out.println("{\"status\":\"ok\", \"samples\":\"" + ScriptFileUtils.loadText(IOIOScript.instance,"_Samples",null,"spremote" ) + "\"}" );
		}
		else if( cmd.equals("add") ) 
		{
			String sProg = req.getParameter("prog");
			// A program is a folder holding a script of the same name, e.g. prog Blink gives
			// /sdcard/<appName>/Blink/Blink.js, seeded from the Template.js asset.
			String sFold = "/sdcard/"+IOIOScript.appName+"/"+sProg;
			String sFile = sFold+"/"+sProg+".js";
			if( !ScriptFileUtils.fileExists(sFile,"") && sProg.indexOf("..")==-1 )
			{
				ScriptFileUtils.createDirs( sFold,"" );
				ScriptFileUtils.writeText( sFile,ScriptFileUtils.readText(IOIOScript.instance.app.context.getAssets(),"/assets/samples/Template.js",IOIOScript.assetMode),"","");
				IOIOScript.instance.callScript( "OnIDE( 'refresh' )", true );
				out.println( "{\"status\":\"ok\"}" );
			}
			else
				out.println( "{\"status\":\"file exists\"}" );
		}
		else if( cmd.equals("new") ) 
		{
			String sFile = req.getParameter("file");
			String sPath = "/sdcard/"+IOIOScript.appName+"/"+sFile;
			// Names that are empty or contain ".." write no reply line; the same holds for mkdir,
			// delete and rename.
			if( sFile.length()>0 && sFile.indexOf("..")==-1 )
			{
				if( !ScriptFileUtils.fileExists(sPath,"") )
				{
					ScriptFileUtils.writeText( sPath,"","","");
					out.println( "{\"status\":\"ok\"}" );
				}
				else
					out.println( "{\"status\":\"file exists\"}" );
			}
		}
		else if( cmd.equals("mkdir") )
		{
			String sFile = req.getParameter("name");
			String sPath = "/sdcard/"+IOIOScript.appName+"/"+sFile;
			if( sFile.length()>0 && sFile.indexOf("..")==-1 )
			{
				ScriptFileUtils.createDirs( sPath,"" );
				out.println( "{\"status\":\"ok\"}" );
			}
		}
		else if( cmd.equals("run") ) 
		{
			// Any running app is closed before the new one starts.
			IOIOScript.instance.app.finishNewActivity();
			String sProg = req.getParameter("prog");
			String sFile = "/sdcard/"+IOIOScript.appName+"/"+sProg+"/"+sProg+".js";
			if( ScriptFileUtils.fileExists(sFile,"") && sProg.indexOf("..")==-1 )
			{
				// Names beginning with "smartwatch", in any case, only show a toast instead of
				// being run.
				if( !sProg.toLowerCase().startsWith("smartwatch") )
					IOIOScript.instance.callScript( "OnIDE( 'run', \\\"" + scriptArg(sProg) + "\\\" )", true );
				else
					IOIOScript.instance.app.showToastWithLength( "SmartWatch service ready!", "Long" );
				out.println( "{\"status\":\"ok\"}" );
				// Remember last app
				ScriptFileUtils.saveText( IOIOScript.instance.appContext, "_LastApp", sProg, "spremote" );
			}
			else
				out.println( "{\"status\":\"file not found\"}" );
		}
		else if( cmd.equals("demo") )
		{
			IOIOScript.instance.app.finishNewActivity();
			String code = req.getParameter("code");
			// The code goes through the same escaping helper as other arguments before it sits
			// between the escaped quotes.
			code = scriptArg(code);
			IOIOScript.instance.callScript( "OnIDE( 'demo', \\\"" + code + "\\\" )", true );
			out.println( "{\"status\":\"ok\"}" );
		}
		else if( cmd.equals("sample") )
		{
			IOIOScript.instance.app.finishNewActivity();
			String name = req.getParameter("name");
			IOIOScript.instance.callScript( "OnIDE( 'sample', \\\"" + scriptArg(name) + "\\\" )", true );
			out.println( "{\"status\":\"ok\"}" );
		}
		else if( cmd.equals("stop") ) 
		{
			IOIOScript.instance.app.finishNewActivity();
			out.println( "{\"status\":\"ok\"}" );
		}
		else if( cmd.equals("delete") ) 
		{
			String sFile = req.getParameter("file");
			String sPath = "/sdcard/"+IOIOScript.appName+"/"+sFile;
			if( sFile.length()>0 && sFile.indexOf("..")==-1 )
			{
				// Directories are removed with their contents, plain files singly.
				if( ScriptFileUtils.isDirectory( sPath,"") )
					ScriptFileUtils.deleteRecursively(sPath,"");
				else
					ScriptFileUtils.deleteFile(sPath,"");
				IOIOScript.instance.callScript( "OnIDE( 'refresh' )", true );
				out.println( "{\"status\":\"ok\"}" );
			}
		}
		else if( cmd.equals("rename") )
		{
			String sFile = req.getParameter("file");
			String sNewName = req.getParameter("newname");
			String sPath1 = "/sdcard/"+IOIOScript.appName+"/"+sFile;
			String sPath2 = "/sdcard/"+IOIOScript.appName+"/"+sNewName;
			// Both names are checked for "..", but only the new name must be non-empty.
			if( sNewName.length()>0 && sNewName.indexOf("..")==-1 && sFile.indexOf("..")==-1 )
			{
				ScriptFileUtils.renameFile(sPath1,sPath2,"");
				IOIOScript.instance.callScript( "OnIDE( 'refresh' )", true );
				out.println( "{\"status\":\"ok\"}" );
			}
		}
		else if( cmd.equals("get") ) 
		{
			String sFile = req.getParameter("file");
			String sPath = "/sdcard/"+IOIOScript.appName+"/"+sFile;
			// Names starting with /assets are read from the app's assets; substring(8) drops
			// "/assets/", e.g. "/assets/samples/Template.js" becomes "samples/Template.js".
			if( sFile.startsWith("/assets"))
				sPath = sFile;
			if( sPath.length()>0 && sPath.indexOf("..")==-1 )
			{
				String sBody;
				if( sFile.startsWith("/assets"))
					sBody = ScriptFileUtils.readAssetText(IOIOScript.instance.getAssets(), sFile.substring(8) );
				else
					sBody = ScriptFileUtils.readFileText(sPath,"");
				// The body is escaped as a Java string so quotes and newlines stay inside the JSON
				// "file" value.
				out.println( "{\"status\":\"ok\", \"file\":\"" + ExtensionHelper.escapeJavaString(sBody,true,true)+"\"}" );
			}
			else
				out.println( "{\"status\":\"file not found\"}" );
		}
		else
			out.println( "{\"status\":\"unknown command\"}" );

	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) 
		throws IOException
	{
		// POST requests take exactly the GET path.
		doGet(req, resp);
	}
}
