/*
 * Converts photos between file paths, bitmaps, JPEG bytes and Base64 text. It corrects camera
 * orientation from EXIF, scales images, crops them to a circle and names new picture files. The
 * upload path runs convertPathToBase64 through convertPathToBitmap at full resolution, which
 * decodes, retries coarser on out-of-memory and rotates. It then resizes to the AppConfig profile
 * size and encodes JPEG at quality 85. convertBitmapToBase64 is a separate path that halves each
 * side and uses quality 30. Most methods return null rather than throwing when decoding or memory
 * fails.
 */
package seltafen.quaretor.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import seltafen.quaretor.configuration.AppConfig;

public class Photos
{

    /* CONVERSIONES DE TIPOS - GESTIÓN DE LA CÁMARA */

    public static Bitmap convertBytesToBitmap(byte[] image)
    {
        // Returns null when the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input.
     */
    public static byte[] convertBase64ToBytes(String image)
    {
        byte[] bytes = image.getBytes();

        return Base64.decode(bytes, Base64.DEFAULT);
    }

    public static String convertBytesToBase64(byte[] imgBytes)
    {
        // DEFAULT inserts line breaks every 76 characters, so the text contains newlines.
        return Base64.encodeToString(imgBytes, Base64.DEFAULT);
    }

    /**
     * Reads the EXIF orientation from the file at strPath. Only the 90, 180 and 270 rotations
     * change the image. Any other value, including the mirrored ones, returns photo as is, and so
     * does any exception.
     */
    private static Bitmap rotateBitmap(Bitmap photo, String strPath)
    {
        Bitmap rotated = null;

        try
        {
            ExifInterface ei = new ExifInterface(strPath);

            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = new Matrix();

            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    return photo;
            }

            // A 90 or 270 rotation swaps the sides, e.g. 4000x3000 becomes 3000x4000.
            rotated = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);

        }
        catch (Exception ex)
        {
            rotated = photo;
        }


        return rotated;
    }


    public static Bitmap convertPathToBitmap(String path, int sampleSize)
    {
        if (Common.isNullOrEmpty(path))
        {
            return null;
        }
        try
        {
            Bitmap bm;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // inSampleSize 1 decodes at full size; 2 halves each side, leaving a quarter of the
            // pixels.
            opt.inSampleSize = sampleSize;
            // If decoding fails, bm is null and rotateBitmap hands null back, so the caller sees
            // null.
            bm = BitmapFactory.decodeFile(path, opt);

            // Y ahora hay que rotarla
            bm = rotateBitmap(bm, path);

            return bm;
        }
        catch (OutOfMemoryError ofEx)
        {
            // Each out-of-memory retry doubles the sample size, 1, 2, 4 and so on, until a decode
            // fits in memory.
            return convertPathToBitmap(path, sampleSize * 2);
        }
        catch (Exception ex)
        {
            return null;
        }

    }

    /**
     * Returns null for an empty path, a missing file, a failed decode or resize, or out-of-memory.
     */
    public static String convertPathToBase64(String path)
    {
        if (Common.isNullOrEmpty(path))
        {
            return null;
        }
        File ficheroFoto = new File(path);

        if (ficheroFoto.exists())
        {
            try
            {
                Bitmap bm = convertPathToBitmap(path, 1);    //Poniendo valor 1 lee la original
                if (bm == null)
                {
                    return null;
                }

                // Y ahora tenemos que reescalar
                bm = resizeBitmap(bm, AppConfig.photoProfileDefaulWidth, AppConfig.photoProfileDefaulHeight);            // Escalado a 250x250
                if (bm != null)
                {
                    // Ahora comprimimos la bitmap obtenida

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Quality 85 of 100; the encoded bytes collect in memory.
                    bm.compress(Bitmap.CompressFormat.JPEG, 85, baos);

                    byte[] byteArray = baos.toByteArray();

                    // Pasamos a String Base64
                    return convertBytesToBase64(byteArray);
                }


            } catch (OutOfMemoryError oof) {
                // Falta de memoria...
            } catch (Exception ex) {
            }

        }

        return null;
    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept: 4000x3000 to 250x250 uses
     * factors 0.0625 and about 0.0833. Any error, including a null source, gives null.
     */
    public static Bitmap resizeBitmap(Bitmap sourceBM, int width, int height)
    {
        try
        {
            int sourceWidth = sourceBM.getWidth();
            int sourceHeight = sourceBM.getHeight();
            // CALCULATE THE SCALE
            // Se relaciona el tamaño original con el final que queremos
            float xScaleFactor = (float) width / sourceWidth;
            float yScaleFactor = (float) height / sourceHeight;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(xScaleFactor, yScaleFactor);

            return Bitmap.createBitmap(sourceBM, 0, 0, sourceWidth, sourceHeight, matrix, false);
        } catch (java.lang.OutOfMemoryError oof) {
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns a copy on a transparent background with only a centred circle of the image visible.
     * The radius is half the width, so for a 200x100 bitmap the radius-100 circle is taller than
     * the image and only the corners are cut away.
     */
    public static Bitmap getBitmapClippedCircle(Bitmap bitmap)
    {
        if(bitmap == null){ return null;}
        final Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(outputBitmap);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);

        // Se pinta el círculo y con SRC_IN solo queda la parte de la imagen que cae dentro
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);
        // Set after the circle is drawn, so the circle paints normally and only the bitmap is
        // masked by it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return outputBitmap;
    }

    public static Uri getOutputMediaFileUri(Context ctx, boolean createFile, String folderName)
    {
        File mediaFile = getOutputMediaFile(ctx, createFile, folderName);
        return mediaFile == null ? null : Uri.fromFile(mediaFile);
    }

    /**
     * Returns null when the folder under the public Pictures directory cannot be created, and also
     * when createFile is false. When createFile is true it only builds the File object; nothing is
     * written to disk.
     */
    public static File getOutputMediaFile(Context ctx, boolean createFile, String folderName)
    {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), folderName);
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("ddMMyyyyHHmmss", Locale.getDefault()).format(new Date());

        File mediaFile = null;

        if (createFile)
        {
            // Names have one-second resolution (IMG_ddMMyyyyHHmmss.jpg), so two calls in the same
            // second return the same file.
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        }

        return mediaFile;
    }


    /**
     * Halves each side before JPEG at quality 30, e.g. 800x600 becomes 400x300. A side of 1 halves
     * to 0, which createScaledBitmap rejects with IllegalArgumentException.
     */
    private static byte[] convertBitmapToBytes(Bitmap bitmap)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        Bitmap bmReescalado = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() / 2), (bitmap.getHeight() / 2), false);

        bmReescalado.compress(Bitmap.CompressFormat.JPEG, 30, bos);

        return bos.toByteArray();
    }

    public static String convertBitmapToBase64(Bitmap bitmap)
    {
        return convertBytesToBase64(convertBitmapToBytes(bitmap));
    }



}
