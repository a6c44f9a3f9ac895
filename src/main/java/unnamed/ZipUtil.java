/*
 * Gives scripts zip and APK tools built on the zipio and zipsigner libraries. Static methods
 * create key stores and sign an APK, either with the signer's media key mode or with a key from a
 * store made by createKeystore. Instance methods keep one archive open for writing and one for
 * reading. createZip comes before addEntry or addTextEntry, openZip comes before listEntries or
 * extractEntry, and close closes whichever archives were opened.
 */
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

public final class ZipUtil implements IBase
{
  /**
   * Set by createZip; addEntry and addTextEntry write to it, and close closes it.
   */
  private ZipOutput zipOutput;
  /**
   * Set by openZip; listEntries and extractEntry read from it.
   */
  private ZipInput zipInput;
  private static String logTag = "Nxt";
  
  public ZipUtil(IEvent events)
  {
  }
  
  public static void createKeystore(String path, String password, String commonName, String organization)
  {
    // One password protects both the store and the key.
    char[] storePassword = password.toCharArray();
    char[] keyPassword = password.toCharArray();
    DistinguishedNameValues subject = new DistinguishedNameValues();
    subject.setCommonName(commonName);
    // The organization string fills both the organizational unit and the organization; the country
    // is fixed as US.
    subject.setOrganizationalUnit(organization);
    subject.setOrganization(organization);
    subject.setCountry("US");
    Log.d(logTag, "Creating key store: " + path);
    // RSA 2048 key stored under alias alias_name, the alias signApk asks for when given a key
    // store.
    CertCreator.createKeystoreAndKey(path, storePassword, "RSA", 2048, "alias_name", keyPassword, "MD5withRSA", 30, subject);
  }
  
  public static boolean signApk(String inputFile, String outputFile, String keystorePath, String password)
    throws IOException, ClassNotFoundException, IllegalAccessException, InstantiationException, GeneralSecurityException
  {
    // If either the key store path or the password is null, the media key mode is used, and
    // exceptions from it reach the caller.
    if ((keystorePath == null) || (password == null))
    {
      ZipSigner signer = new ZipSigner();
      signer.setKeymode("media");
      signer.signZip(inputFile, outputFile);
    }
    else
    {
      ZipSigner signer = new ZipSigner();
      char[] storePassword = password.toCharArray();
      char[] keyPassword = password.toCharArray();
      Log.d(logTag, "Signing APK: " + keystorePath);
      try
      {
        // The key is looked up under alias_name, as createKeystore writes it.
        CustomKeySigner.signZip(signer, keystorePath, storePassword, "alias_name", keyPassword, "MD5withRSA", inputFile, outputFile);
      }
      catch (Exception e)
      {
        Log.e(logTag, "Failed to sign APK", e);
        // Only a failure on the custom-key path turns into false; true means no exception was
        // raised.
        return false;
      }
    }
    Log.d(logTag, "Signed OK");
    return true;
  }
  
  public static void createDebugKeystore(String path)
  {
    char[] storePassword = "android".toCharArray();
    char[] keyPassword = "android".toCharArray();
    DistinguishedNameValues subject = new DistinguishedNameValues();
    subject.setCommonName("Android Debug");
    subject.setOrganization("Android");
    subject.setCountry("US");
    Log.d(logTag, "Creating debug key store: " + path);
    // Store and key share one fixed password; the key alias is androiddebugkey.
    CertCreator.createKeystoreAndKey(path, storePassword, "RSA", 2048, "androiddebugkey", keyPassword, "MD5withRSA", 30, subject);
  }
  
  @Override
  public final void SetId(String id)
  {
  }
  
  public final void close()
    throws IOException
  {
    // Each archive is closed only if it was opened, so close works when only one side was used.
    if (zipOutput != null)
      zipOutput.close();
    if (zipInput != null)
      zipInput.close();
  }

  public final void createZip(String path)
    throws IOException
  {
    Log.d(logTag, "Creating zip file " + path);
    File file = new File(path);
    zipOutput = new ZipOutput(file);
  }
  
  public final void extractEntry(String entryName, String targetPath)
    throws IOException
  {
    Log.d(logTag, "Fetching zip entry" + entryName);
    // Needs openZip first; the entry is looked up by its exact name.
    ZioEntry entry = zipInput.getEntry(entryName);
    InputStream input = entry.getInputStream();
    Log.d(logTag, "Creating new file" + targetPath);
    // An existing file at targetPath is overwritten; the copy runs in 1024-byte chunks until read
    // returns -1.
    OutputStream output = new FileOutputStream(targetPath);
    Log.d(logTag, "Writing file...");
    byte[] buffer = new byte[1024];
    int count;
    while ((count = input.read(buffer)) != -1)
      output.write(buffer, 0, count);
    output.flush();
    output.close();
    input.close();
  }
  
  public final void packageFile(String sourcePath, String targetPath, String paramString3, String paramString4, String paramString5, String options)
    throws IOException
  {
    // The whole file is read into memory, then written to targetPath through ScriptFileUtils.
    byte[] data = ScriptFileUtils.readBytes(sourcePath);
    ScriptFileUtils.writeBytes(targetPath, data);
  }
  
  public final void openZip(String path)
    throws IOException
  {
    Log.d(logTag, "Opening zip file " + path);
    // Needed before listEntries and extractEntry can be used.
    zipInput = ZipInput.read(path);
    int count = zipInput.getEntries().size();
    Log.d(logTag, "zip entry count = " + count);
  }
  
  public final void addEntry(String entryName, String sourcePath)
    throws IOException
  {
    // Lower-cased only for the extension test, which matches the substring anywhere in the name.
    // So "Icon.PNG" and "a.png.bak" both take the first branch, and the entry keeps its original
    // name.
    String name = entryName.toLowerCase();
    ZioEntry entry;
    // Already-compressed media and resource tables are copied from the file as they are
    if ((name.indexOf(".png") >= 0) || (name.indexOf(".jpg") >= 0) || (name.indexOf(".arsc") >= 0) || (name.indexOf(".mp3") >= 0) || (name.indexOf(".ogg") >= 0))
    {
      entry = new ZioEntry(entryName, sourcePath);
      zipOutput.write(entry);
    }
    else
    {
      // Other files are read whole into memory and written through the entry's output stream.
      byte[] data = ScriptFileUtils.readBytes(sourcePath);
      entry = new ZioEntry(entryName);
      entry.getOutputStream().write(data);
      zipOutput.write(entry);
    }
  }
  
  public final String listEntries(String path)
  {
    String list = "";
    // Null or empty path lists every entry; example: entries a.txt and res/b.png give
    // "a.txt,res/b.png". Any other path lists the names returned by zipInput.list.
    if ((path == null) || (path.equals("")))
    {
      Iterator entries = zipInput.getEntries().values().iterator();
      while (entries.hasNext())
      {
        ZioEntry entry = (ZioEntry)entries.next();
        // Commas go only between names, so an empty result means nothing was found.
        if (list.length() > 0)
          list = list + ",";
        list = list + entry.getName();
      }
    }
    else
    {
      String[] names = zipInput.list(path);
      int i = names.length;
      for (int j = 0; j < i; j++)
      {
        String name = names[j];
        if (list.length() > 0)
          list = list + ",";
        list = list + name;
      }
    }
    return list;
  }
  
  public final void addTextEntry(String entryName, String text)
    throws IOException
  {
    ZioEntry entry = new ZioEntry(entryName);
    // Encoded with the platform default charset; needs createZip first.
    entry.getOutputStream().write(text.getBytes());
    zipOutput.write(entry);
  }
}
