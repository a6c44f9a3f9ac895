package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

public class ExtensionHelper implements SoundSource {

	public static float getPointerX(MotionEvent event, int pointerIndex) {
		float x = 0;
		try {
			if (getXMethod != null) {
				x = (Float) (getXMethod.invoke(event, pointerIndex));
			} else {
				if (pointerIndex == 0) {
					x = event.getX();
				}
			}
		} catch (Exception e) {
		}
		return x;
	}

	public static int getPointerCount(MotionEvent event) {
		int pointerCount = 1;
		try {
			if (getPointerCountMethod != null) {
				pointerCount = (Integer) getPointerCountMethod.invoke(event);
			}
		} catch (Exception e) {
		}
		return pointerCount;
	}
	public static Method getXMethod;
	public static Method getPointerCountMethod;
	public static Method getYMethod;
	static {
		try {
			getXMethod = MotionEvent.class.getMethod("getX", int.class);
			getYMethod = MotionEvent.class.getMethod("getY", int.class);
			getPointerCountMethod = MotionEvent.class.getMethod("getPointerCount");
		} catch (NoSuchMethodException e) {
		}
	}

	public static float getPointerY(MotionEvent event, int pointerIndex) {
		float y = 0;
		try {
			if (getYMethod != null) {
				y = (Float) (getYMethod.invoke(event, pointerIndex));
			} else {
				if (pointerIndex == 0) {
					y = event.getY();
				}
			}
		} catch (Exception e) {
		}
		return y;
	}

	public static long queryExtensionId(Context ctx) {
		String[] selectionArgs = { ctx.getPackageName() };
		long extId = -1L;
		Cursor c = null;
		try {
			c = ctx.getContentResolver().query(
					ExtensionContract.extensionsUri,
					null,
					"packageName = ?", selectionArgs,
					null);
			if (c != null && c.moveToFirst()) {
				extId = c
						.getLong(c.getColumnIndex("_id"));
			}
		} catch (SQLException e) {
			ErrorLogger.logError("Failed to query extension", e);
			extId = -1L;
		} catch (SecurityException e) {
			ErrorLogger.logError("Failed to query extension", e);
			extId = -1L;
		} catch (IllegalArgumentException e) {
			ErrorLogger.logError("Failed to query extension", e);
			extId = -1L;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return extId;
	}

	public static long queryExtensionIdBySpecificId(Context ctx,
			String extSpecificId) {
		String selection = null;
		if (extSpecificId != null) {
			selection = "extension_specific_id = "
					+ DatabaseUtils.sqlEscapeString(extSpecificId);
		}

		Cursor cursor = null;

		try {
			cursor = queryExtensionsCursor(ctx, new String[] {
					"_id",
					"extension_specific_id" }, selection, null,
					null);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int idIndex = cursor
							.getColumnIndex("_id");
					long id = cursor.getLong(idIndex);
					return id;
				} else {
					return -1;
				}
			} else {
				return -1;
			}
		} catch (SQLException e) {
			return -1;
		} catch (SecurityException e) {
			return -1;
		} catch (IllegalArgumentException e) {
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static long queryExtensionIdForHost(Context ctx, String hostPackage,
			long sourceId) {
		String[] selectionArgs = { hostPackage, Long.toString(sourceId) };
		long extId = -1L;
		Cursor c = null;
		try {
			c = ctx.getContentResolver().query(
					HostExtensionContract.registrationsUri, null,
					"hostAppPackageName = ? AND extensionId = ?", selectionArgs, null);
			if (c != null && c.moveToFirst()) {
				extId = c
						.getLong(c
								.getColumnIndex("_id"));
			}
		} catch (SQLException e) {
			ErrorLogger.logError("Failed to query extension", e);
			extId = -1L;
		} catch (SecurityException e) {
			ErrorLogger.logError("Failed to query extension", e);
			extId = -1L;
		} catch (IllegalArgumentException e) {
			ErrorLogger.logError("Failed to query extension", e);
			extId = -1L;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return extId;
	}

	// selectionArgs and sortOrder are not passed on to the query
	public static Cursor queryExtensionsCursor(Context ctx, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		String packageClause = buildPackageSelection(ctx);

		String where = packageClause;
		if (!TextUtils.isEmpty(selection)) {
			where = packageClause + " AND (" + selection + ")";
		}

		Cursor cursor = ctx.getContentResolver().query(
				SourceContract.sourceUri, projection, where, null, null);
		return cursor;
	}

	public static String getResourceUri(Context context, int resId) {
		if (context == null) {
			throw new IllegalArgumentException("context == null");
		}

		return new Uri.Builder()
				.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
				.authority(context.getPackageName())
				.appendPath(Integer.toString(resId)).toString();
	}

	
	/** Text for an argument of a script callback: escaped for the call, then for the _Run("…") string holding it. */
	public static String escapeForCallback(String input) {
		return escapeJavaString(escapeJavaString(input, true, true), true, true);
	}

	public static String escapeJavaString(String input, boolean escapeSingleQuotes, boolean escapeForw) {
		if(input == null)
			return null;
		try {
		StringWriter writer = new StringWriter(input.length() * 2);
		escapeJavaTo(writer, input, true, true);
		return writer.toString();
		} catch (IOException ioe) {
			// this should never ever happen while writing to a StringWriter
			return null;
		}
	}
	
	/**
	 * <p>Escapes the characters of a {@code String} using Java string rules,
	 * writing to a {@code Writer}.</p>
	 *
	 * 
	 * @param out  The <code>Writer</code> used to output escaped characters.
	 * @param str  The <code>String</code> to escape.
	 * @throws IllegalArgumentException If the Writer is null
	 * @throws IOException If error occurs on undelying Writer
	 */
	public static void escapeJavaTo(Writer out, String str, boolean escapeSingleQuote, boolean escapeForward) throws IOException {
		if (out == null)
			throw new IllegalArgumentException("The Writer must not be null");
		if (str == null)
			return;
		int sz = str.length();
		for (int i = 0; i < sz; i++) {
			char ch = str.charAt(i);

			// handle unicode
			if (ch > 0xfff) {
		        out.write("\\u" + Integer.toHexString(ch).toUpperCase(Locale.ENGLISH));
		    } else if (ch > 0xff) {
		        out.write("\\u0" + Integer.toHexString(ch).toUpperCase(Locale.ENGLISH));
		    } else if (ch > 0x7f) {
		        out.write("\\u00" + Integer.toHexString(ch).toUpperCase(Locale.ENGLISH));
		    } else if (ch < 32) {
		        switch (ch) {
		            case '\b' :
		                out.write('\\');
		                out.write('b');
		                break;
		            case '\n' :
		                out.write('\\');
		                out.write('n');
		                break;
		            case '\t' :
		                out.write('\\');
		                out.write('t');
		                break;
		            case '\f' :
		                out.write('\\');
		                out.write('f');
		                break;
		            case '\r' :
		                out.write('\\');
		                out.write('r');
		                break;
		            default :
		                if (ch > 0xf) {
		                    out.write("\\u00" + Integer.toHexString(ch).toUpperCase(Locale.ENGLISH));
		                } else {
		                    out.write("\\u000" + Integer.toHexString(ch).toUpperCase(Locale.ENGLISH));
		                }
		                break;
		        }
		    } else {
		        switch (ch) {
		            case '\'' :
		                if (escapeSingleQuote) {
						    out.write('\\');
						}
		                out.write('\'');
		                break;
		            case '"' :
		                out.write('\\');
		                out.write('"');
		                break;
		            case '\\' :
		                out.write('\\');
		                out.write('\\');
		                break;
		            case '/' :
		                if (escapeForward) {
						    out.write('\\');
						}
		                out.write('/');
		                break;
		            default :
		                out.write(ch);
		                break;
            }

		}
	}
	}

	public static byte[] toAsciiBytes(String data_in) {
		// convert string to a zero-terminated UTF-8 byte array
		byte[] ascii_in;


		try {
			ascii_in = data_in.getBytes("UTF-8");

			byte[] ascii_out = new byte[ascii_in.length + 1];

			System.arraycopy(ascii_in, 0, ascii_out, 0, ascii_in.length);
			System.arraycopy(new byte[] { 0 }, 0, ascii_out, ascii_out.length - 1, 1);

			return ascii_out;
		} catch (Exception e) {
			Log.e("Nxt", "Ascii Encode failed!", e);
			return null;
		}
	}

	
	public static HostApp queryHostApp(Context ctx, String packageName) {

		Cursor cursor = null;
		HostApp result = null;

		try {
			String where = "packageName = ?";

			String[] whereArgs = new String[] { packageName };

			cursor = ctx.getContentResolver().query(
					HostAppContract.hostApplicationUri, null, where, whereArgs,
					null);

			if (cursor != null && cursor.moveToFirst()) {
				long id = cursor.getLong(cursor
						.getColumnIndexOrThrow("_id"));
				int widgetApiVersion = cursor
						.getInt(cursor
								.getColumnIndexOrThrow("widgetApiVersion"));
				int controlApiVersion = cursor
						.getInt(cursor
								.getColumnIndexOrThrow("controlApiVersion"));
				int sensorApiVersion = cursor
						.getInt(cursor
								.getColumnIndexOrThrow("sensorApiVersion"));
				int notificationApiVersion = cursor
						.getInt(cursor
								.getColumnIndexOrThrow("notificationApiVersion"));
				int widgetRefreshRate = cursor
						.getInt(cursor
								.getColumnIndexOrThrow("widgetRefreshrate"));
				result = new HostApp(ctx, packageName, id, widgetApiVersion, controlApiVersion,
						sensorApiVersion, notificationApiVersion, widgetRefreshRate);
			}
		} catch (SQLException e) {
			ErrorLogger.logWarning("Failed to query host application", e);
		} catch (SecurityException e) {
			ErrorLogger.logWarning("Failed to query host application", e);
		} catch (IllegalArgumentException e) {
			ErrorLogger.logWarning("Failed to query host application", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	@Override
	public final int process(byte[] buffer) {
		int pcount = 0;

		int sz = 64;

		for (int pos = 0; pos < sz; pos++) {

			double phase = sampleIndex / (double) periodLength;
			double s;

			switch(waveform)
			{
			case SQU:
				s = (sampleIndex < periodLength / 2) ? 1 : -1;
				break;

			case SAW:
				s = phase - Math.floor(0.5f + phase);
				s *= 2;
				break;

			case WHITE:
				s = Math.random();
				s = s * 2 - 1;
				break;

			default:
			case SIN:
				s = Math.sin(2 * Math.PI * phase);
				break;
			}

			sampleIndex = (sampleIndex + 1) % periodLength;
			double amplitude = 0.95;
			short sample = (short) Math.round(amplitude * s * 32767);

			buffer[pcount++] = (byte) (sample >> 8);
			buffer[pcount++] = (byte) (sample & 0xFF);

		}
		return 128;
	}
	private long sampleIndex;
	public long periodLength = (long)(22050/1000.0);
	public Waveform waveform = Waveform.SIN;

	public static ArrayList queryExtensionSpecificIds(Context ctx) {
		ArrayList<String> extSpecificIds = new ArrayList<String>();
		Cursor cursor = null;

		try {
			cursor = queryExtensionsCursor(ctx,
					new String[] { "extension_specific_id" }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						String extensionId = cursor.getString(cursor.getColumnIndex("extension_specific_id"));
							extSpecificIds.add(extensionId);
					} while (cursor.moveToNext());
				} 
			} 
		} catch (SQLException e) {
			ErrorLogger.logWarning("Failed to query source", e);
		} catch (SecurityException e) {
			ErrorLogger.logWarning("Failed to query source", e);
		} catch (IllegalArgumentException e) {
			ErrorLogger.logWarning("Failed to query source", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return extSpecificIds;
	}

	public static String buildPackageSelection(Context ctx) {
		return new StringBuilder()
				.append("packageName").append(" = '")
				.append(ctx.getPackageName()).append("'").toString();
	}
}
