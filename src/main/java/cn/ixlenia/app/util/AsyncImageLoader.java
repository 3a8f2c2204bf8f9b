/*
 * Loads images from the network with two lookup layers in front of the download: a soft-reference
 * memory cache keyed by URL, then a file under external storage named by a directory and filename.
 * loadDrawable and loadDrawableTwo return a cached or stored image at once, or start a background
 * thread that downloads, caches and then calls the ImageCallback through a Handler, returning null
 * meanwhile. The download methods decode the response into a Bitmap and, when a directory and
 * filename are given, also write it to external storage. hasStorage gates every file read and
 * write, creating the directory when write access is asked for.
 */
package cn.ixlenia.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 带有缓存的方式异步加载网络图片
 */
public class AsyncImageLoader {  
	  
    /**
     * Separate soft-reference cache used only by loadImageFromCache; it stays null until that
     * method first runs.
     */
    private HashMap<String, SoftReference<Drawable>> imageBigCache;  
    private final String TAG = AsyncImageLoader.class.getSimpleName();
    /**
     * Evaluated once per instance, so a storage root that changes later is not picked up; every
     * file path below is built on it.
     */
    private final String SDPATH = Environment.getExternalStorageDirectory() + File.separator;
    /**
     * Keyed by image URL; soft references let the garbage collector reclaim images under memory
     * pressure. The async loaders read and write it only while holding its own lock.
     */
    private HashMap<String, SoftReference<Drawable>> imageCache;  
    public AsyncImageLoader() {  
    	imageCache = new HashMap<String, SoftReference<Drawable>>();  
    }  
    
    /**
     * Receives the downloaded drawable, or null when the download or decode failed, together with
     * the URL that was requested.
     */
    public interface ImageCallback {  
        public void imageLoaded(Drawable imageDrawable, String imageUrl);  
    }  
  
    /**
     * Returns a drawable directly on a memory or file hit; otherwise returns null and delivers the
     * result later through imagecallback. The memory check runs before the file read, so a URL
     * already in memory never touches storage.
     */
    public Drawable loadDrawable(final String imageUrl, final String directory, 
    		final String filename,final ImageCallback imagecallback) { 
        synchronized (imageCache) {
        if (imageCache.containsKey(imageUrl)) {  
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);  
            // A cleared soft reference leaves its stale map entry in place; the lookup simply
            // falls through to storage and the download overwrites the entry.
            Drawable drawable = softReference.get();  
            if (drawable != null) {  
                return drawable;  
            }  
        }  
        }
        // A hit from storage is returned without being added to imageCache, so the next call reads
        // the file again.
        Drawable drawable = this.readSDPicture(directory, filename);
        if(drawable!=null){
        	Log.d(TAG,"从SD卡中直接读取");
    		return drawable;
        }
        // Created with the no-argument constructor, so it binds to the calling thread's Looper;
        // this method must run on a thread that has one, and imageLoaded then runs on that same
        // thread.
        final Handler handler = new Handler() {  
        	@Override  
            public void handleMessage(Message msg) {  
                super.handleMessage(msg);  
                imagecallback.imageLoaded((Drawable) msg.obj, imageUrl);  
            }  
        };  

        new Thread() {  
        	@Override  
            public void run() {  
                Log.d(TAG, "异步读取");
                // Downloading here also saves the file, so the next call can be answered by
                // readSDPicture even after the memory entry is collected.
                Drawable drawable = loadImageFromUrl(imageUrl,  directory,  filename);  
                if (drawable != null) {  
                	synchronized (imageCache) {
                		imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));  
                	}
                } 
                /*
                 * handler.obtainMessage(int what, Object obj);
                 * 第一个参数：    定义消息的what属性。这是一个任意的int型变量。
                 * 第二个参数：    可以看作消息的内容，它是一个任意对象。
                 * public static Message obtain(Handler h, int what, Object obj)
                 * 跟上面的函数是一样。只不过这个消息是属于参数Handler对象的。
                 */
                Message message = handler.obtainMessage(0, drawable);  
                // Sent even when drawable is null, so the callback always fires once per started
                // download and must handle a null image.
                handler.sendMessage(message);
            }  
        }.start();  
        // Null means the load is pending, not that it failed; the result arrives through the
        // callback.
        return null;  
    }  
    
    
    /**
     * Identical flow to loadDrawable except that the download goes through loadImageFromUrlTwo,
     * which always saves the image as PNG.
     */
    public Drawable loadDrawableTwo(final String imageUrl, final String directory, 
    		final String filename,final ImageCallback imagecallback) { 
        synchronized (imageCache) {
        if (imageCache.containsKey(imageUrl)) {  
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);  
            Drawable drawable = softReference.get();  
            if (drawable != null) {  
                return drawable;  
            }  
        }  
        }
        Drawable drawable = this.readSDPicture(directory, filename);
        if(drawable!=null){
        	Log.d(TAG,"从SD卡中直接读取");
    		return drawable;
        }
        final Handler handler = new Handler() {  
        	@Override  
            public void handleMessage(Message msg) {  
                super.handleMessage(msg);  
                imagecallback.imageLoaded((Drawable) msg.obj, imageUrl);  
            }  
        };  

        new Thread() {  
        	@Override  
            public void run() {  
                Log.d(TAG, "异步读取");
                Drawable drawable = loadImageFromUrlTwo(imageUrl,  directory,  filename);  
                if (drawable != null) {  
                	synchronized (imageCache) {
                		imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));  
                	}
                } 
                /*
                 * handler.obtainMessage(int what, Object obj);
                 * 第一个参数：    定义消息的what属性。这是一个任意的int型变量。
                 * 第二个参数：    可以看作消息的内容，它是一个任意对象。
                 * public static Message obtain(Handler h, int what, Object obj)
                 * 跟上面的函数是一样。只不过这个消息是属于参数Handler对象的。
                 */
                Message message = handler.obtainMessage(0, drawable);  
                handler.sendMessage(message);
            }  
        }.start();  
        return null;  
    }  
      
    /*
     * 缓存拿取大图
     */
    public Drawable loadImageFromCache(final String url, final String directory, final String filename){  
        // Unlike the async loaders, this method holds no lock on its cache and downloads on the
        // caller's thread, so it blocks until the network read finishes.
        if (imageBigCache==null){  
        	imageBigCache= new HashMap<String, SoftReference<Drawable>>();  
        }  
        if (imageBigCache.containsKey(url)){  
            SoftReference<Drawable> softReference = imageBigCache.get(url);  
            Drawable drawable = softReference.get();  
            if (drawable != null){  
                return drawable;  
            }  
        }  
        // On a miss the image is downloaded and, when directory and filename are both given, also
        // saved to storage.
        Drawable drawable = loadImageFromUrl(url, directory,  filename);  
        if (drawable != null){  
        	imageBigCache.put(url, new SoftReference<Drawable>(drawable));  
        }  
        return  drawable;  
    }    

    /**
     * Copies the whole stream into memory in 1024-byte chunks and closes it. An IOException
     * mid-read is only printed, and the bytes read up to that point are returned.
     */
    public static byte[] readInputStream(InputStream is){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len = 0;
		byte[] buf = new byte[1024];
		try{
			// read returns -1 at end of stream; any other count, including a short last chunk, is
			// copied exactly as read.
			while ((len = is.read(buf)) != -1){
				baos.write(buf, 0, len);
			}
			baos.flush();
		} catch (IOException e){
			e.printStackTrace();
		}
		byte[] data = baos.toByteArray();
		try{
			is.close();
			baos.close();
		} catch (IOException e){
			e.printStackTrace();
		}
		return data;
    }
    
  //可以保存文件的加载网络图片
    public Drawable loadImageFromUrlTwo(String urlPath, String directory, String filename){
    	// Same download path as loadImageFromUrl, but the saved file is always PNG at quality 100,
    	// whatever the filename's extension.
    	HttpURLConnection  conn = null;
    	Bitmap bitmap = null;
    	Drawable d = null;
    	InputStream is = null;
    	URL url ;
    	try{
    		// A malformed URL returns null before any connection is opened.
    		url = new URL(urlPath);
    	} catch (Exception e0){
    		e0.printStackTrace();
    		return d;
    	}
		try{
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			// 设置超时时间 如果超过6秒的时间那面没有响应
			conn.setConnectTimeout(6000);
			is = conn.getInputStream();
			// For error status codes getInputStream above throws, so the catch below returns null;
			// only a 200 response reaches the decode.
			if (conn.getResponseCode() == 200){
				
				// 用管道流 读取下载的流
				byte[] data = readInputStream(is);
				// Bytes that do not decode to a bitmap return null and nothing is written to
				// storage.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null){
					return d;
				}
				d = new BitmapDrawable(bitmap);
				// The image is returned even when saving is skipped or fails; storage errors are
				// only printed.
				if (directory!=null&&filename!=null){
					 
					BufferedOutputStream bos = null;  
					try{
						// Passing true makes hasStorage create the directory if needed and confirm
						// it is writable.
						if (this.hasStorage(true,directory)){
							
							File file = new File(SDPATH + directory, filename);
							bos = new BufferedOutputStream(new FileOutputStream(file));
							// The extension is only logged here; it does not choose the format.
							String suffix = filename.substring(filename.lastIndexOf(".")+1);
							Log.d(TAG,"图片格式："+suffix);
							bitmap.compress(Bitmap.CompressFormat.PNG,100,bos);
							bos.flush();
							bos.close();
						} else{
							Log.d(TAG,"save picture failed");
						}
					} catch (Exception fio){
						fio.printStackTrace();
					} finally{
						if (bos != null){
							try{
								bos.close();
							} catch (IOException e){
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			if (is != null){
				try{
					is.close();
				} catch (IOException e){
					e.printStackTrace();
				}
			}
			if (conn != null){
				conn.disconnect();
			}
		}
		return d;
    }
    /**
     * 可以保存文件的加载网络图片
     */
    public Drawable loadImageFromUrl(String urlPath, String directory, String filename){
    	// Downloads and decodes urlPath, returning null on any failure, and saves the bitmap when
    	// both directory and filename are non-null.
    	HttpURLConnection  conn = null;
    	Bitmap bitmap = null;
    	Drawable d = null;
    	InputStream is = null;
    	URL url ;
    	try{
    		url = new URL(urlPath);
    	} catch (Exception e0){
    		e0.printStackTrace();
    		return d;
    	}
		try{
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			// 设置超时时间 如果超过6秒的时间那面没有响应
			conn.setConnectTimeout(6000);
			is = conn.getInputStream();
			if (conn.getResponseCode() == 200){
				
				// 用管道流 读取下载的流
				byte[] data = readInputStream(is);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null){
					return d;
				}
				d = new BitmapDrawable(bitmap);
				if (directory!=null&&filename!=null){
					 
					BufferedOutputStream bos = null;  
					try{
						if (this.hasStorage(true,directory)){
							
							File file = new File(SDPATH + directory, filename);
							bos = new BufferedOutputStream(new FileOutputStream(file));
							// Everything after the last dot; with no dot lastIndexOf gives -1, so
							// the whole filename becomes the suffix.
							String suffix = filename.substring(filename.lastIndexOf(".")+1);
							Log.d(TAG,"图片格式1111111111："+suffix);
							// The match is exact and case-sensitive: "photo.jpg" is saved as JPEG
							// at quality 90, while "photo.JPG" or "photo.jpeg" is saved as PNG,
							// which is lossless, so the quality value has no effect there.
							if ("jpg".equals(suffix)){
								bitmap.compress( Bitmap.CompressFormat.JPEG , 90, bos);
							} else {
								bitmap.compress( Bitmap.CompressFormat.PNG , 90, bos);
							}
							
							bos.flush();
							bos.close();
						} else{
							Log.d(TAG,"save picture failed");
						}
					} catch (Exception fio){
						fio.printStackTrace();
					} finally{
						if (bos != null){
							try{
								bos.close();
							} catch (IOException e){
								e.printStackTrace();
							}
						}
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			if (is != null){
				try{
					is.close();
				} catch (IOException e){
					e.printStackTrace();
				}
			}
			if (conn != null){
				conn.disconnect();
			}
		}
		return d;
    }
    
    /**
     * 下载网络图片保存到SD卡中
     * @throws IOException 
     */
	public Drawable saveSDPicture(String urlPath, String directory, String filename) throws IOException {  
		// Same download and save as loadImageFromUrl, returning the drawable, or null when the
		// URL, connection or decode fails.
		Log.d(TAG,"--saveSDPicture");
		HttpURLConnection  conn = null;
    	Bitmap bitmap = null;
    	Drawable d = null;
    	InputStream is = null;
    	URL url ;
    	try{
    		url = new URL(urlPath);
    	} catch (Exception e0){
    		e0.printStackTrace();
    		return d;
    	}
		try{
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			// 设置超时时间 如果超过6秒的时间那面没有响应
			conn.setConnectTimeout(6000);
			is = conn.getInputStream();
			if (conn.getResponseCode() == 200){
				// 用管道流 读取下载的流
				byte[] data = readInputStream(is);
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null){
					return d;
				}
				d = new BitmapDrawable(bitmap); 
				BufferedOutputStream bos = null; 
				try{
					if (this.hasStorage(true,directory)){
						File file = new File(SDPATH + directory, filename);
						bos = new BufferedOutputStream(new FileOutputStream(file));
						String suffix = filename.substring(filename.lastIndexOf(".")+1);
						
						// Same format rule as in loadImageFromUrl: only an exact lowercase "jpg"
						// suffix is written as JPEG.
						if ("jpg".equals(suffix)){
							bitmap.compress( Bitmap.CompressFormat.JPEG , 90, bos);
						} else {
							bitmap.compress( Bitmap.CompressFormat.PNG , 90, bos);
						}
						bos.flush();
						bos.close();
					} else{
						Log.d(TAG,"save picture failed");
					}
				} catch (Exception fio){
					fio.printStackTrace();
				} finally{
					if (bos != null){
						try{
							bos.close();
						} catch (IOException e){
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		} finally{
			if (is != null){
				try{
					is.close();
				} catch (IOException e){
					e.printStackTrace();
				}
			}
			if (conn != null){
				conn.disconnect();
			}
		}
		return d;
    }
	
	
	/**
	 * Returns the stored image at SDPATH/directory/filename, or null when either argument is null,
	 * storage is unreadable, the file is missing or it does not decode.
	 */
	public Drawable readSDPicture(String directory, String filename){
		Drawable d = null;
		Log.d(TAG,"--readSDPicture");
		if (directory!=null&&filename!=null){
			 
			// Read access only, so a read-only mount still allows loading and the directory is
			// never created here.
			if (this.hasStorage(false,directory)){
				String url = SDPATH + directory + File.separator +filename;  
		        File file = new File(SDPATH + directory + File.separator +filename);  
		        if (file.exists()){  
		            Bitmap mBitmap = BitmapFactory.decodeFile(url);
		            if (mBitmap != null){ d = new BitmapDrawable(mBitmap); }
		        }
			
			}
		}
		return d;
	
	}
    
    // 检查目录是否可写，不存在则创建之
	private boolean checkFsWritable(String directory) {
		// Makes the directory, with any missing parents, when it is not already one, then reports
		// whether it can be written. A failed mkdirs, for example where a plain file already holds
		// that path, returns false.
		String path = SDPATH + directory;
		
		File d = new File(path);
		if (!d.isDirectory()) {
			if (!d.mkdirs()) {
				return false;
			}
		}
		return d.canWrite();
	}

	
	/**
	 * When storage is mounted, write access also needs checkFsWritable and read access always
	 * passes; a read-only mount passes for reads only; any other state fails both.
	 */
	public boolean hasStorage(boolean requireWriteAccess,String directory) {	
		boolean bSDCard = true;// 描述SD卡是否存在
		String state = Environment.getExternalStorageState();// 获取SD扩展记忆体的状态
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (requireWriteAccess) {
				bSDCard = checkFsWritable(directory);
				
			} else {
				bSDCard = true;
			}
		} else if (!requireWriteAccess&& Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			bSDCard = true;
		} else {
			bSDCard = false;
		}
		return bSDCard;
	}
	
}
