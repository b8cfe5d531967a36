/*
 * Wraps an image given by a content or file URI, and prepares it to be sent as message data. The
 * constructor resolves the image's path and MIME type from the file path or the provider row. It
 * derives a cleaned file name from the path and reads the pixel bounds without decoding the full
 * image. getResizedImageData then decodes the same image and scales and JPEG-compresses it until
 * it fits pixel and byte limits. It uses getOrientation and rotateBitmap for EXIF or MediaStore
 * rotation and records its progress in resizeInfo. initMediaSize and its helpers report the
 * content's byte size from MediaStore or by reading the stream.
 */
package com.samsung.accessory.saproviders.samessage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.provider.Telephony.Mms.Part;
import android.text.TextUtils;

import com.samsung.accessory.saproviders.samessage.datamodel.mmsmodel.SAImageModel;
import com.samsung.accessory.saproviders.samessage.debug.Log;
import com.samsung.accessory.saproviders.samessage.exif.SAExifInterface;
import com.samsung.accessory.saproviders.samessage.utils.SAMessageMimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SAUriImage {
    private static final String TAG = "GM/UriImage";

    /**
     * tryCnt starts at 1 and both retry loops stop once it reaches this value, so each loop makes
     * at most three attempts.
     */
    private static int NUMBER_OF_RESIZE_ATTEMPTS = 4;
    private static final String SCHEME_FILE = "file";
    private static final String SCHEME_CONTENT = "content";
    private static String IMAGE_EXTN_JPG = "jpg";
    private static String IMAGE_EXTN_MAP = "map";
    private static final int MMS_PART_ID = 12;
    
	public ResizeInfo resizeInfo = new ResizeInfo();
    
	private String mSrc;
    private String mContentType;
    private int mWidth;
    private int mHeight;
    private String mPath;
    public  Context mContext ;
    private static final String[] ATTACHMENT_META_COLUMNS = new String[] { MediaStore.Files.FileColumns.SIZE };
    /**
     * Matches URIs whose authority is "mms" and whose path is "part/" followed by digits;
     * getOrientation uses this to send MMS parts down the EXIF path rather than the MediaStore
     * query.
     */
    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        sURLMatcher.addURI("mms", "part/#", MMS_PART_ID);
    }

    /**
     * Statistics from the last getResizedImageData call, logged when it finishes. The fields set
     * to NOT_SET start at -1 and the counters start at 0; rotatedDeg is only ever read for the
     * log.
     */
    private static class ResizeInfo {
        private static final int NOT_SET = -1;

        /**
         * Resize 시 Out of memory 예외가 발생한 횟수.
         */
        public int oomCount;

        /**
         * Take Picture로 찍은 Image는 Orientation에 따라 사용자가 보는 이미지와 실제 데이터가 다를 수 있다. 이 경우 사용자가 보는대로 올바른 버전의
         * Image로 변형하기 위해 Orientation을 알아내야 한다. 이 값은 Bitmap을 rotate 시킨 정도를 표시한다.
         */
        public int rotatedDeg;

        /*
         * final result width
         */
        public int width;

        /*
         * final result height
         */
        public int height;

        /**
         * 최종적으로 사용한 jpeg quality 값
         */
        public int quality;

        /**
         * Bitmap compress 결과 output의 크기. 이 크기가 maxSize 보다 작으면 해당 byte[]을 반환하고, 그렇지 않으면
         * 다시하도록 한다.
         */
        public int bytesAfterCompress;

        /**
         * Bitmap compress 이전 bitmap의 크기
         */
        public int bytesBeforeCompress;

        {
            quality = rotatedDeg = NOT_SET;
            width = height = NOT_SET;    
        }
    }

    /**
     * Any scheme other than content or file leaves mPath null, so the empty-path check below
     * throws IllegalArgumentException. decodeBoundsInfo must run last because it can fill
     * mContentType only when the init step left it null. For example, the path "/sdcard/DCIM/.my
     * photo.map" gives ".my photo.map", then "my photo.map", then "my_photo.map", and finally mSrc
     * "my_photo.jpg".
     */
    public SAUriImage(Context context, Uri uri) {
        mContext = context ;
        String scheme = uri.getScheme();
        if (scheme != null) {
            Log.d(TAG,"scheme = " + scheme);
        }

        if (SCHEME_CONTENT.equals(scheme)) {
            initFromContentUri(context, uri);
        } else if (SCHEME_FILE.equals(scheme)) {
            initFromFile(uri);
        } 

        if (TextUtils.isEmpty(mPath)) {
            throw new IllegalArgumentException("mPath == null");
        }

        mSrc = mPath.substring(mPath.lastIndexOf('/') + 1);

        // Strip a leading "." from the src
        if (mSrc.startsWith(".") && mSrc.length() > 1) {
            mSrc = mSrc.substring(1);
        }

        // Replace space characters in mSrc with '_'
        mSrc = mSrc.replace(' ', '_');

        /*
         * Image file extension .map -> .jpg
         */
        if (mSrc.endsWith("." + IMAGE_EXTN_MAP)) {
            // Cuts the three characters "map" off the end and appends "jpg", keeping the dot.
            mSrc = mSrc.substring(0, mSrc.length() - IMAGE_EXTN_MAP.length()) + IMAGE_EXTN_JPG;
        }
        
        // Throws IllegalStateException if the decoded bounds are zero, so a constructed object has
        // a nonzero mWidth and mHeight unless opening the stream failed.
        decodeBoundsInfo(uri);
    }
    
    /**
     * Copies the whole stream into memory in 1 KB chunks with no scaling. Returns null if the
     * resolver gives no stream or any exception occurs while reading.
     */
    public byte[] getOriginalImageData(Context context, Uri uri) {
    	ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();

    	byte[] buffer = new byte[1024];
    	int len;
    	
    	InputStream in = null;
    	try {
			in = context.getContentResolver().openInputStream(uri);
			if(in == null)
				return null;
			while ((len = in.read(buffer, 0, buffer.length)) != -1) {
				byteArrayOS.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG,"IOException occured!");
				}
		}
 		
		return byteArrayOS.toByteArray();
	}

    /**
     * True only for content URIs whose authority begins with "media", which routes
     * initFromContentUri to the MediaStore DATA column.
     */
    private static boolean isMediaUri(Uri uri) {
        String authority = uri.getAuthority();

        return SCHEME_CONTENT.equals(uri.getScheme()) && (authority != null) && authority.startsWith("media");
    }
    
    /**
     * Returns 0 when no rotation is known. File URIs and MMS part URIs are read for the EXIF
     * orientation tag, which is mapped through SAExifInterface.getRotationForOrientationValue. All
     * other URIs query the MediaStore orientation column. A missing tag, empty cursor, unopenable
     * stream or query exception all end in 0.
     */
    public static int getOrientation(Context context, Uri uri) {
    	final String FUNCTIONSTR = "getOrientation()";
    	int orientation = 0;
        if (SCHEME_FILE.equals(uri.getScheme()) || sURLMatcher.match(uri) == MMS_PART_ID) {
        	Log.d(TAG, FUNCTIONSTR+", file or mms part : " +(sURLMatcher.match(uri) == MMS_PART_ID));
        	InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(uri);
                SAExifInterface exif = new SAExifInterface();
                try {
                	exif.readExif(is);
                	Integer val = exif.getTagIntValue(SAExifInterface.TAG_ORIENTATION);
                	if(val != null) {
                		// Returns early; the finally block still closes the stream.
                		return SAExifInterface.getRotationForOrientationValue(val.shortValue());
                	}
                } catch (IOException e) {
                    Log.w(TAG, "Failed to read EXIF orientation", e);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Can't open uri: " + uri, e);
            } finally {	
                if(is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = null;
            try {

            	cursor = cr.query(uri,
                                  new String[] {Images.ImageColumns.ORIENTATION}, null, null, null);
            	if (cursor != null && cursor.moveToNext()) {
            		orientation = cursor.getInt(0);
            	}
            	return orientation;
        	} catch (SQLiteException e) {
                return orientation;
            } catch (IllegalArgumentException e) {
                return orientation;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }         
        }
        return orientation;
    }

    /**
     * Rotates about the bitmap's centre with filtering. On success the input bitmap is recycled,
     * so callers must use only the returned bitmap. On OutOfMemoryError the unrotated input is
     * returned intact.
     */
    public static Bitmap rotateBitmap(Bitmap src, int angle) {
        if (angle == 0 || src == null) {
            return src;
        }

        Matrix m = new Matrix();
        int w = src.getWidth();
        int h = src.getHeight();
        m.setRotate(angle, (float) w / 2, (float) h / 2);
        Bitmap r = src;
        try {
            // createBitmap may hand back the same instance, and that case must not be recycled.
            r = Bitmap.createBitmap(src, 0, 0, w, h, m, true);
            if (src != r && r != null) {
                src.recycle();
                src = r;
            }
        } catch (OutOfMemoryError e) {
            // use original bitmap without rotating
            Log.e(TAG, "OOM in rotateBitmap", e);
        }
        return src;
    }

    /**
     * Resize the given bitmap and save the result to byte array.
     *
     * @param maxWidth Max width
     * @param maxHeight Max height
     * @param maxSize Max size in bytes
     * @param uri Content uri of the bitmap
     * @param context The context instance
     * @return Image data
     */
    public byte[] getResizedImageData(int maxWidth, int maxHeight, int maxSize, Uri uri,
            Context context) {

        // Uses the bounds read by the constructor, not the decoded bitmap, so the uri passed here
        // is expected to be the one this object was built from.
        int width = this.mWidth;
        int height = this.mHeight;

        Uri source = uri;
    	int widthLimit = maxWidth;
        int heightLimit = maxHeight;

        // 이미지의 가로/세로 방향이 limit의 방향과 다르면
        // 비교할 limit값의 가로 세로를 바꿔줌
        if ((height > width && widthLimit > heightLimit)
                || (width > height && heightLimit > widthLimit)) {
            int tmp = widthLimit;
            widthLimit = heightLimit;
            heightLimit = tmp;
        }

        float scaleFactor = 1.0f;
        // 이미지가 width/height limit 안에 들어올 때까지 scale factor를 줄인다.
        while (width * scaleFactor > widthLimit || height * scaleFactor > heightLimit) {
            scaleFactor *= 0.75f;
        }

        InputStream is = null;
        ByteArrayOutputStream os = null;
        int orientation = getOrientation(context, source);
        
        Bitmap b = null;
        try {
            int inSampleSize = 1;
            // 5MP 이상의 사진은 OOM 방지를 위해 미리 inSampleSize를 2로 키워 줍니다.
            if (width * height >= 5 * 1024 * 1024) {
            	inSampleSize = 2;
            }
            
            BitmapFactory.Options opt = new BitmapFactory.Options();
            int tryCnt = 1;
            // Decodes up to three times. An OutOfMemoryError doubles inSampleSize for the next
            // try. A null result from decodeStream retries with the same sample size. The stream
            // is reopened each time because decoding consumes it.
            do {
                is = context.getContentResolver().openInputStream(source);
            	opt.inSampleSize = inSampleSize;
            	
            	try {
	            	if(is != null) {
	            		b = BitmapFactory.decodeStream(is, null, opt);
	            	}	            	
            	} catch (OutOfMemoryError e1) {
            		resizeInfo.oomCount++;
                    Log.w(TAG,"getResizedImageData: img too large to decode (OutOfMemoryError), "
                    		+ "may try with larger sampleSize. Curr sampleSize=" + inSampleSize);
                    inSampleSize *= 2;
            	} finally {
                    if (is != null) {
                    	try { is.close(); }
                    	catch ( IOException e ) {
                    		Log.e(TAG, e.getMessage(), e);
                    	}
                    }
                    
                	tryCnt++;      
            	}
            } while (tryCnt < NUMBER_OF_RESIZE_ATTEMPTS && b == null);
           
            // All decode attempts failed.
            if(b == null)
            	return null;
            
            resizeInfo.bytesBeforeCompress = b.getByteCount();
            
            int jpegQuality = 50; // Jpeg quality. 0 - 100
            tryCnt = 1;
            boolean sizeExceeded;
            // Each pass first rescales if the bitmap is over the pixel limits or the last JPEG was
            // over maxSize. It then compresses, and afterwards shrinks scaleFactor by 0.75 for the
            // next pass. Scaling always starts from the constructor's width and height times
            // scaleFactor, not from the current bitmap size.
            do {
            	try {
            		// bitmap이 limit보다 크거나 압축 결과가 maxSize를 넘으면 현재 scale factor로 다시 scaling한다.
                    if (b.getWidth() > widthLimit || b.getHeight() > heightLimit
                            || (os != null && os.size() > maxSize)) {
                        // With the 4000x3000 example decoded at sample size 2, the 2000x1500
                        // bitmap exceeds 640x480 and is scaled to 533x400 on the first pass.
                        int scaledWidth = (int) (width * scaleFactor);
                        int scaledHeight = (int) (height * scaleFactor);
                        Log.d(TAG,"getResizedImageData: retry scaling using " +
                        		"Bitmap.createScaledBitmap: w=" + scaledWidth +
                        		", h=" + scaledHeight);
                        if (b != null && b.getWidth() > 0 && b.getHeight() > 0 
                                && scaledWidth > 0 && scaledHeight > 0) {
	                        Bitmap oldBitmap = b;
	                        b = Bitmap.createScaledBitmap(oldBitmap, scaledWidth, scaledHeight, false);
	                        if (b == null) {
	                            return null;
	                        }
	                        if (oldBitmap != b) {
		                        // 이전 bitmap을 직접 recycle하여 가능한 memory를 확보한다.
                                Log.d(TAG, "recyle old bitmap after scale");
		                        oldBitmap.recycle();
	                        }
                        } else {
                            Log.d(TAG, "bitmap width or height value is below 0 so return null!");
                            return null;
                        }
                    }

                    // Quality never goes below 40. After the first pass has stepped it down, later
                    // passes compress once at 40 and rely on rescaling instead.
                    if(jpegQuality < 40)
                    	jpegQuality = 40;
                    // Starting at quality 50, this compresses at 50, 45 and 40 until the output
                    // fits maxSize. After the try at 40 the quality drops to 35, which ends the
                    // loop even if the output is still too large.
                    while (os == null || os.size() > maxSize) {
            			// Byte 기반의 사이즈 한계를 맞추기 위해 jpeg quality 값을 줄여서  더욱 압축을 시도.
                        if(os != null) {
                        	try {
                                os.close();
                            } catch (IOException e) {
                            	Log.e(TAG, e.getMessage(), e);
                            }
                        }
                        os = new ByteArrayOutputStream();
                        Log.d(TAG, "before compressing b.getByteCount() = "+ b.getByteCount() 
                    			+ "quality = " + jpegQuality);
                        b.compress(Bitmap.CompressFormat.JPEG, jpegQuality, os);
            			resizeInfo.quality = jpegQuality;
                        resizeInfo.bytesAfterCompress = os.size();
                        Log.d(TAG,"after compressing os.size() = "+os.size());
                        jpegQuality -= 5;
                        // The quality has already been lowered for the next try, so the recorded
                        // resizeInfo.quality is the one that produced os.
                        if(os.size() > maxSize && jpegQuality >= 40) {
                        	continue;
                        }
                        
                        break;
                    }
                    
            	} catch (OutOfMemoryError ex) {
                    resizeInfo.oomCount++;
                    Log.w(TAG,"getResizedImageData - image too big (OutOfMemoryError), "
                    		+ "will try  with smaller scale factor, cur scale factor: " 
                    		+ scaleFactor);
                }

                scaleFactor *= 0.75f;
                tryCnt++;
                // A pass that ended in OutOfMemoryError before compressing keeps the previous os,
                // so its size decides whether another pass runs.
                sizeExceeded = (os == null || os.size() > maxSize);
            } while (sizeExceeded && tryCnt < NUMBER_OF_RESIZE_ATTEMPTS);

            // Rotation is applied only after the size fits, and the rotated bitmap is compressed
            // again into a fresh stream.
            boolean needRotate = (!sizeExceeded && orientation != 0);

            if (needRotate) {
                if (b != null) {
                    try {
                        b = rotateBitmap(b, orientation);
                        os = new ByteArrayOutputStream();
                        b.compress(Bitmap.CompressFormat.JPEG, jpegQuality, os);
                        os.size();
                    } catch (OutOfMemoryError e) {
                        Log.w(TAG,"getResizedImageData - image too big " +
                        		"(OutOfMemoryError)");
                    }
                }

                if (os == null) {
                    return null;
                }
            }

			resizeInfo.width = b.getWidth();
			resizeInfo.height = b.getHeight();
            
            // Frees the pixels now because the JPEG bytes are already held in os.
            b.recycle();

            byte[] resData = null;
            // The stream is closed in the finally block after this copy; the bytes returned are
            // the array copied here.
            if(os != null) {
            	resData = os.toByteArray();
            }
                                   
            return resData;
            
        } catch (FileNotFoundException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        } catch (OutOfMemoryError e) {
            resizeInfo.oomCount++;
            Log.e(TAG, e.getMessage(), e);
            return null;
        } finally {
            if (is != null) {
                try {
					is.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            
            if (os != null) {
                Log.d(TAG, "resize result : " + resizeInfo.width + "x" + resizeInfo.height 
						+ ", quality=" + resizeInfo.quality + ", rotated=" + resizeInfo.rotatedDeg + ",OOM=" + resizeInfo.oomCount); 
                Log.d(TAG, "resize result : bytes before Compress=" + resizeInfo.bytesBeforeCompress 
							+ ", after=" + resizeInfo.bytesAfterCompress);
            	try {
            		os.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }
    
    /**
     * @param uri Content uri
     * @return Content size. Integer.MAX_VALUE if uri is null.
     */
    
	public  int initMediaSize(Uri uri) throws Exception {
		if (uri == null)
			return Integer.MAX_VALUE;
		String uriStr = uri.toString();
		if (uriStr == null)
			return Integer.MAX_VALUE;
 		int dataSize = 0;		
		ContentResolver cr = mContext.getContentResolver();
		if (uriStr.contains("content://mms") || uriStr.contains("content://spammms"))
			dataSize = readSizeFromFile(cr, uri);
		else {
    		dataSize = readSizeFromMediaDB(cr, uri);
    		if (dataSize == 0)
    			dataSize = readSizeFromFile(cr, uri);
		}
        return dataSize;
	}

    /**
     * Read the content size through {@link android.provider.MediaStore}.
     *
     * @param cr The {@link android.content.ContentResolver}
     * @param uri Image content uri
     * @return Content size. returns 0 if fail to find information from MediaStore.
     */
    private int readSizeFromMediaDB(ContentResolver cr, Uri uri) throws Exception {
        long dataSize = 0;
        Cursor c = null;
        if (uri != null && cr != null) {            
        	try {
	            c = cr.query(uri, ATTACHMENT_META_COLUMNS, null, null, null);
	        } catch (IllegalArgumentException illegalEx) {
	        	illegalEx.printStackTrace();
	            return 0;
	        } catch (SQLiteException sqlExcp) {
	        	Log.d(TAG,"Error when query attachment meta columns");
                throw new Exception(sqlExcp);
	        }
        }
        
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    dataSize = c.getLong(0);
                    Log.d(TAG, "cursor size:"+dataSize);
                }
            } finally {
                c.close();
            }
        }
        if (dataSize > Integer.MAX_VALUE) {
            dataSize = Integer.MAX_VALUE;
        }

        return (int) (dataSize);
    }

    /**
     * @param cr
     *            used to open InputStream and get content length.
     * @param uri
     *            Content uri
     * @return the length of contents
     */
    private int readSizeFromFile(ContentResolver cr, Uri uri) throws Exception {
        long len = 0;
        InputStream is = null;
        try {
            is = cr.openInputStream(uri);
            if (is instanceof java.io.FileInputStream) {
                len = ((FileInputStream)is).getChannel().size();
            } else {
                while ((is != null) && (-1 !=is.read())) {
                    len++;
                }
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerException caught while opening or reading stream", e);
            throw new Exception(e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "IOException caught while opening or reading stream", e);
            if (e instanceof FileNotFoundException) {
                // Here is the fail case. 
                throw new Exception(e.getMessage());
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException caught while closing stream", e);
                }
            }
        }
        if(len>Integer.MAX_VALUE)  len=Integer.MAX_VALUE;
        return (int) len;
    }

    /**
     * Takes the extension from the mime map, or failing that from the text after the last dot. It
     * maps the lowercased extension to a MIME type and normalises "image/x-ms-bmp" to "image/bmp".
     */
    private void initFromFile(Uri uri) {
        mPath = uri.getPath();
        SAMessageMimeTypeMap mimeMap = SAMessageMimeTypeMap.getSingleton();
        String extension = mimeMap.getFileExtensionFromUrl(mPath);
        if (TextUtils.isEmpty(extension)) {
            int idx = (mPath == null ? -1 : mPath.lastIndexOf('.'));
            if (idx >= 0) {
                extension = mPath.substring(idx + 1);
            }
        }
        mContentType = (mimeMap.getMimeTypeFromExtension(extension.toLowerCase()));

        if ("image/x-ms-bmp".equals(mContentType)) {
            mContentType = "image/bmp";
        }
    }
    /**
     * Matches on the authority prefix alone; a URI with no authority makes startsWith throw
     * NullPointerException.
     */
    public static boolean isMemoUri(Uri uri){
        String authority = uri.getAuthority();
        return authority.startsWith("com.samsung.android.memo");
    }
    /**
     * Reads the first row of the URI's own query for the path and MIME type. MMS URIs use the
     * part's file name, falling back to its _data, plus the part content type. Media URIs use
     * DATA, memo URIs use "_display_name", and any other URI uses the first column.
     */
    private void initFromContentUri(Context context, Uri uri) {
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c == null) {
            throw new IllegalArgumentException("Query on " + uri + " returns null result.");
        }

        try {
            // A result with several rows is only logged and its first row is used; an empty result
            // throws.
            if ((c.getCount() != 1) || !c.moveToFirst()) {
                Log.e(TAG, "Query on " + uri + " returns 0 or multiple rows.");
                Log.e(TAG, "cursor count = "+c.getCount());
                if(!c.moveToFirst()){
                    throw new IllegalArgumentException("Query on " + uri + " returns 0 or multiple rows.");
                }
            }


            if (uri != null && SAImageModel.isMmsUri(uri)) {
                mPath = c.getString(c.getColumnIndexOrThrow(Part.FILENAME));
                if (TextUtils.isEmpty(mPath)) {
                    mPath = c.getString(c.getColumnIndexOrThrow(Part._DATA));
                }
                
                mContentType = c.getString(c.getColumnIndexOrThrow(Part.CONTENT_TYPE));
            } else {
                if (uri != null && isMediaUri(uri)) {

                    mPath = c.getString(c.getColumnIndexOrThrow(Media.DATA));
                } else if (uri != null && isMemoUri(uri)) {

                    mPath = c.getString(c.getColumnIndexOrThrow("_display_name"));
                } else {

                    mPath = c.getString(0);
                }

                try {
                    mContentType = c.getString(c.getColumnIndexOrThrow(Media.MIME_TYPE));

                } catch(IllegalArgumentException e) { // no mime_type column, ask the resolver instead
                    mContentType = context.getContentResolver().getType(uri); 

                    Log.v(TAG,"initFromContentUri: "+uri+", getType => "+ mContentType);

                }

            }

            if ("image/x-ms-bmp".equals(mContentType)) {
                mContentType = "image/bmp";
            }

        } finally {
            c.close();
        }
    }

    /**
     * Sets only inJustDecodeBounds, so the decoder reports size and MIME type without allocating
     * pixels. If opening the stream fails with FileNotFoundException, the method logs and returns
     * with mWidth and mHeight left unchanged.
     */
    private void decodeBoundsInfo(Uri uri) {
    	InputStream in = null;
    	try {
            in = mContext.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            if(in != null) {
                BitmapFactory.decodeStream(in, null, options);
            } else {
                Log.e(TAG, "decodeBoundsInfo input is null");
            }

            mWidth = options.outWidth;
            mHeight = options.outHeight;

            if(this.mContentType == null) {
                Log.d(TAG, "mContenType is null. so get from bitmapFactory options.outMimetype");
                this.mContentType = options.outMimeType;
            }

            // This IllegalStateException is not caught here and propagates out of the constructor.
            if(mWidth == 0 || mHeight == 0) {
                throw new IllegalStateException("Resolution must be > 0, width=" + mWidth + ",height=" + mHeight);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "IOException caught while opening stream", e);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "OutOfMemoryError" + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(TAG, "IOException caught while closing stream", e);
                }
            }
        }
    }
    
    public String getContentType() {
        return mContentType;
    }
    
    public String getSrc() {
        return mSrc;
    }
    
    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
