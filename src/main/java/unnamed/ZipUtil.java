package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.Iterator;

import kellinwood.security.zipsigner.ZipSigner;
import kellinwood.security.zipsigner.optional.CertCreator;
import kellinwood.security.zipsigner.optional.CustomKeySigner;
import kellinwood.security.zipsigner.optional.DistinguishedNameValues;
import kellinwood.zipio.ZioEntry;
import kellinwood.zipio.ZipInput;
import kellinwood.zipio.ZipOutput;

/**
 * Script-facing zip helper. It holds one archive for writing and one for reading, and also creates
 * keystores and signs APKs.
 */
public final class ZipUtil implements IBase
{
  private ZipOutput zipOutput;
  private ZipInput zipInput;
  private static String logTag;
  
  public ZipUtil(IEvent paramIEvent)
  {
  }
  
  /**
   * Arguments are path, password, common name and organization. The one password guards both the
   * store and the key; the organization fills both organization fields.
   */
  public static void createKeystore(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    char[] arrayOfChar1 = paramString2.toCharArray();
    char[] arrayOfChar2 = paramString2.toCharArray();
    DistinguishedNameValues localDistinguishedNameValues = new DistinguishedNameValues();
    localDistinguishedNameValues.setCommonName(paramString3);
    localDistinguishedNameValues.setOrganizationalUnit(paramString4);
    localDistinguishedNameValues.setOrganization(paramString4);
    localDistinguishedNameValues.setCountry("US");
    Log.d(logTag, "Creating key store: " + paramString1);
    // signApk looks the key up under this same alias, alias_name, so the two must stay in step.
    CertCreator.createKeystoreAndKey(paramString1, arrayOfChar1, "RSA", 2048, "alias_name", arrayOfChar2, "MD5withRSA", 30, localDistinguishedNameValues);
  }
  
  /**
   * With no keystore path or no password, the library's "media" key mode signs the file and its
   * exceptions propagate. Otherwise false is returned only when custom signing throws.
   */
  public static boolean signApk(String paramString1, String paramString2, String paramString3, String paramString4)
    throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, GeneralSecurityException
  {
    if ((paramString3 == null) || (paramString4 == null))
    {
      ZipSigner localZipSigner1 = new ZipSigner();
      localZipSigner1.setKeymode("media");
      localZipSigner1.signZip(paramString1, paramString2);
    }
    else
    {
      ZipSigner localZipSigner2 = new ZipSigner();
      char[] arrayOfChar1 = paramString4.toCharArray();
      char[] arrayOfChar2 = paramString4.toCharArray();
      Log.d(logTag, "Signing APK: " + paramString3);
      try
      {
        // The alias and algorithm here must match the ones createKeystore used.
        CustomKeySigner.signZip(localZipSigner2, paramString3, arrayOfChar1, "alias_name", arrayOfChar2, "MD5withRSA", paramString1, paramString2);
      }
      catch (Exception localException)
      {
        Log.e(logTag, "Failed to sign APK", localException);
        return false;
      }
    }
    Log.d(logTag, "Signed OK");
    return true;
  }
  
  /**
   * Uses the conventional debug keystore password, android, and alias, androiddebugkey.
   */
  public static void createDebugKeystore(String paramString)
  {
    char[] arrayOfChar1 = "android".toCharArray();
    char[] arrayOfChar2 = "android".toCharArray();
    DistinguishedNameValues localDistinguishedNameValues = new DistinguishedNameValues();
    localDistinguishedNameValues.setCommonName("Android Debug");
    localDistinguishedNameValues.setOrganization("Android");
    localDistinguishedNameValues.setCountry("US");
    Log.d(logTag, "Creating debug key store: " + paramString);
    CertCreator.createKeystoreAndKey(paramString, arrayOfChar1, "RSA", 2048, "androiddebugkey", arrayOfChar2, "MD5withRSA", 30, localDistinguishedNameValues);
  }
  
  @Override
  public final void SetId(String id)
  {
  }
  
  /**
   * Closes whichever of the two archives was opened; either may be absent.
   */
  public final void close()
    throws IOException
  {
    if (zipOutput != null)
      zipOutput.close();
    if (zipInput != null)
      zipInput.close();
  }

  /**
   * Entries added later through addEntry and addTextEntry go into this file until close is called.
   */
  public final void createZip(String paramString)
    throws IOException
  {
    Log.d(logTag, "Creating zip file " + paramString);
    File localFile = new File(paramString);
    zipOutput = new ZipOutput(localFile);
  }
  
  /**
   * Requires openZip first. An existing file at the target path is truncated and overwritten.
   */
  public final void extractEntry(String paramString1, String paramString2)
    throws IOException
  {
    Log.d(logTag, "Fetching zip entry" + paramString1);
    ZioEntry localZioEntry = zipInput.getEntry(paramString1);
    InputStream localInputStream = localZioEntry.getInputStream();
    Log.d(logTag, "Creating new file" + paramString2);
    OutputStream localFileOutputStream = new FileOutputStream(paramString2);
    Log.d(logTag, "Writing file...");
    // Copies in 1 KB chunks; read returns -1 only at the end of the entry.
    byte[] arrayOfByte = new byte[1024];
    int i;
    while ((i = localInputStream.read(arrayOfByte)) != -1)
      localFileOutputStream.write(arrayOfByte, 0, i);
    localFileOutputStream.flush();
    localFileOutputStream.close();
    localInputStream.close();
  }
  
  public final void packageFile(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6)
    throws IOException
  {
    String str = paramString6.toLowerCase();
    byte[] arrayOfByte = ScriptFileUtils.readBytes(paramString1);
    ScriptFileUtils.writeBytes(paramString2, arrayOfByte);
  }
  
  /**
   * listEntries and extractEntry both read from the archive opened here.
   */
  public final void openZip(String paramString)
    throws IOException
  {
    Log.d(logTag, "Opening zip file " + paramString);
    zipInput = ZipInput.read(paramString);
    int i = zipInput.getEntries().size();
    Log.d(logTag, "zip entry count = " + i);
  }
  
  /**
   * The first argument is the entry name and the second the source file. The extension test
   * matches a substring anywhere, so "Icon.PNG" and "x.png.bak" both take the first branch.
   */
  public final void addEntry(String paramString1, String paramString2)
    throws IOException
  {
    String str = paramString1.toLowerCase();
    ZioEntry localZioEntry;
    // Already-compressed media and resource tables are copied from the file as they are
    if ((str.indexOf(".png") >= 0) || (str.indexOf(".jpg") >= 0) || (str.indexOf(".arsc") >= 0) || (str.indexOf(".mp3") >= 0) || (str.indexOf(".ogg") >= 0))
    {
      localZioEntry = new ZioEntry(paramString1, paramString2);
      zipOutput.write(localZioEntry);
    }
    else
    {
      // The whole file is read into memory, then written through a new entry's stream.
      byte[] arrayOfByte = ScriptFileUtils.readBytes(paramString2);
      localZioEntry = new ZioEntry(paramString1);
      localZioEntry.getOutputStream().write(arrayOfByte);
      zipOutput.write(localZioEntry);
    }
  }
  
  /**
   * Returns names joined by commas with no trailing comma, for example "a.txt,b/c.png", or "" when
   * there are none.
   */
  public final String listEntries(String paramString)
  {
    String str = "";
    // A null or empty path lists every entry; any other path is passed to zipInput.list.
    if ((paramString == null) || (paramString.equals("")))
    {
      Iterator localIterator1 = zipInput.getEntries().values().iterator();
      while (localIterator1.hasNext())
      {
        ZioEntry localZioEntry = (ZioEntry)localIterator1.next();
        // A comma goes only between names, so a single entry gives just "a.txt".
        if (str.length() > 0)
          str = str + ",";
        str = str + localZioEntry.getName();
      }
    }
    else
    {
      String[] arrayOfString = zipInput.list(paramString);
      int i = arrayOfString.length;
      for (int j = 0; j < i; j++)
      {
        String str2 = arrayOfString[j];
        if (str.length() > 0)
          str = str + ",";
        str = str + str2;
      }
    }
    return str;
  }
  
  public final void addTextEntry(String paramString1, String paramString2)
    throws IOException
  {
    ZioEntry localZioEntry = new ZioEntry(paramString1);
    // Text is encoded with the platform default charset.
    localZioEntry.getOutputStream().write(paramString2.getBytes());
    zipOutput.write(localZioEntry);
  }
  
  static
  {
    logTag = "Nxt";
  }
}
