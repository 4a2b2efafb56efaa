/*
 * Runs malware scans of single files, file lists and installed apps through a pool of native
 * engine instances, optionally followed by a cloud lookup, and keeps the engine's pattern database
 * up to date. Public scan methods validate input and answer missing, empty or filtered files at
 * once. Each remaining file is wrapped in a ScanJob, together with any cached result, and
 * submitted as a PriorityScanTask to a thread pool. Each task reports through a ScanCallback:
 * SingleFileCallback finishes one file, while BatchResultCollector counts results and runs the
 * cloud step once the last file arrives. initEngine must run before any scan, because submitScan
 * needs the executor it creates. updatePattern holds a shared lock and an updating flag so local
 * scans wait until the new pattern set is in place.
 */
package zeus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Log;

import com.alibaba.wlc.common.Exception.WlcException;
import com.alibaba.wlc.common.config.WlcConfig;
import com.alibaba.wlc.common.log.Logger;
import com.alibaba.wlc.common.utils.FileUtils;
import com.alibaba.wlc.common.utils.XXTEA;
import com.alibaba.wlc.service.app.bean.VirusInfo;
import com.alibaba.wlc.service.bean.ClientInfo;
import com.alibaba.wlc.service.update.bean.UpdateResponse;
import com.alibaba.wlc.service.update.bean.UpdateType;
import com.alibaba.wlc.zeus.PatternInfo;
import com.alibaba.wlc.zeus.ScanListener;
import com.alibaba.wlc.zeus.ScanParams;
import com.alibaba.wlc.zeus.ScanResult;
import com.alibaba.wlc.zeus.ScanResult.RiskTarget;
import com.alibaba.wlc.zeus.ScanResult.ZErrCode;
import com.alibaba.wlc.zeus.ScanResult.ZResultCode;
import com.alibaba.wlc.zeus.Scanner;
import com.alibaba.wlc.zeus.ZException;
import com.alibaba.wlc.zeus.Zeus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ZeusScanner implements Scanner{

	private static final String[] SUFFIXES = {".apk",".dex"};
	private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	/**
	 * Half the processors, but at least one: 8 CPUs give 4 threads, 3 give 1, and 1 gives 1. Core
	 * and max are equal, so the pool never grows past this count.
	 */
	private static final int CORE_POOL_SIZE = CPU_COUNT > 1 ? CPU_COUNT / 2 : CPU_COUNT;
	private static final int MAX_POOL_SIZE = CORE_POOL_SIZE;
	/**
	 * Static, so engine setup is shared by every instance in the process; initEngine sets it first
	 * and resets it if the start fails.
	 */
	private static AtomicBoolean engineInitialized = new AtomicBoolean(false);

	/**
	 * Monitor shared by updatePattern and by scans that wait on the updating flag; notifyAll on it
	 * releases the waiting scans.
	 */
	private final Object lock = new Object();
	private Context context = null;
	private ThreadPoolExecutor executor = null;
	private ZeusPool scanEngine = null;
	private String patternPath  = null;
	private String dataDir = null;
	/**
	 * True only while updatePattern runs; it is read and written only while holding lock.
	 */
	private boolean updating = false;
	private CloudScanService cloudService = null;
	private ClientInfo clientInfo;
	private WlcConfig config = null;
	private CacheManager cacheManager = null;
	
	/**
	 * Runnable placed on the executor's queue. It is Comparable because the pool built by
	 * initEngine uses a PriorityBlockingQueue, which orders queued tasks by compareTo.
	 */
	class PriorityScanTask implements Comparable,Runnable {
		
		private ScanJob job = null;
		
		public PriorityScanTask(ScanJob job) {
			this.job = job; 
		}
		
		/**
		 * Lower depth sorts first, so tasks with smaller depth leave the priority queue earlier;
		 * scanFile sets depth 0.
		 */
		public int compareByPriority(PriorityScanTask another) {
			return job.params.getDepth() - another.job.params.getDepth();
		}

		@Override
		public int compareTo(Object another) {
			return compareByPriority((PriorityScanTask) another);
		}

		@Override
		public void run() {
			String path = job.file.getAbsolutePath();
			ScanResult result = job.result;
			// The path is reported before any work, so listeners see the file as started even when
			// its result comes from cache.
			job.callback.onScan(path);
			// True means the result came from the cache, so the callback skips saving it again.
			boolean cacheCheck = true;
			if(result == null) {
				cacheCheck = false;
				// Certificate digests are taken before scanning. The MD5 goes to the engine with
				// the file, and both digests are attached as extras to every freshly produced
				// result.
				Map<String, String> pair = CertUtils.getCertDigests(job.file);
				String md5 = pair.get("MD5");
				String sha = pair.get("SHA1");
				if(job.params.isLocalScan()) {
					// Borrows one engine instance from the shared pool. A missing holder, a
					// missing engine or an engine error becomes an ERROR result marked invalid, so
					// it is never written to the cache.
					ZeusPool.ZeusHolder holder = scanEngine.acquire();
					if(holder == null || holder.getZeus() == null || holder.getErrCode() != ZErrCode.ZErrNone) {
						result = new ScanResult();
						result.setPath(job.file.getAbsolutePath());
						result.setResultCode(ZResultCode.ERROR);
						if(holder != null) {
							result.setErrCode(holder.getErrCode());
						}
						result.setValid(false);
					} else {
						// Flags are set per task because a pooled engine is reused across jobs
						// whose params differ.
						holder.setScanFlags(job.params.isDeepScan(), job.params.pluginScanEnabled());
						result = holder.getZeus().scanTarget(job.file.getAbsolutePath(), md5);
						// Any engine error keeps this verdict out of the cache.
						if(result.getErrCode() != ZErrCode.ZErrNone)
							result.setValid(false);
						scanEngine.release(holder);
					}
				} else {
					// Cloud-only mode: the engine only parses the file into data for the cloud
					// call. When no engine is available, an empty result holding just the path is
					// used instead.
					ZeusPool.ZeusHolder holder = scanEngine.acquire();
					if(holder == null || holder.getZeus() == null || holder.getErrCode() != ZErrCode.ZErrNone) {
						result = new ScanResult();
						result.setPath(job.file.getAbsolutePath());
					} else {
						result = holder.getZeus().parseScanFile(job.file.getAbsolutePath());	
						scanEngine.release(holder);
					}
					// Results without a local verdict are always marked invalid, so they are never
					// stored as cached scan results.
					result.setValid(false);
				}
				result.setExtra("CERTMD5",md5);
				result.setExtra("CERTSHA1", sha);
			}
			job.callback.onResult(result, cacheCheck);			
		}
		
	}
	
	/**
	 * 对扫描结果批量进行收集
	 * 
	 */
	class BatchResultCollector implements ScanCallback {
		
		/**
		 * Counts are doubles so that completedCount / totalCount yields a fraction without integer
		 * division.
		 */
		private double completedCount = 0;
		private double totalCount= 0;
		private ScanParams params = null;
		private List<ScanResult> results = null; 
		private ScanListener listener = null;
		
		/**
		 * completed is the number of files already answered by precheck, and total is the full
		 * list size, so progress continues from where precheck left it. Example: 3 prechecked out
		 * of 10 gives 0.3, and the final call fires after the 7th submitted result.
		 */
		BatchResultCollector(double completed, double total, ScanParams params, ScanListener listener) {
			results = new ArrayList<ScanResult>();
			completedCount = completed;
			totalCount = total;
			this.params = params;
			this.listener = listener;
		}

		@Override
		public void onResult(ScanResult result, boolean hit) {
			// Called from several pool threads at once: the cache save runs outside the lock,
			// while counting and collecting run inside it.
			if (!hit && result.isValid()) {
				cacheManager.saveScanResult(result);
			}
			synchronized(this) {
				completedCount++;
				results.add(result);
				double progress = completedCount / totalCount;
				// Only the call that brings the count up to the total runs the finishing work;
				// every other call only reports progress.
				if(completedCount == totalCount) {
                    // The engines are no longer needed once all local scans are done.
                    scanEngine.closeIdle();
					Map<String,ScanResult> cloudResults = null;
					Date start = new Date();
					if(params.isCloudScan() && cloudService != null) {
						listener.onScan("com.alibaba.wlc.zeus/CLOUD_SCAN_BEGIN");
						// Holds one cached cloud record per path. Records handed to the cloud call
						// are saved back only when they are no longer unidentified.
						Map<String,ScanInfo> updateCache = new HashMap<String, ScanInfo>();
						for(ScanResult r : results) {
							ScanInfo record = cacheManager.getCachedInfo(r.getPath());
							updateCache.put(r.getPath(), record);
						}

						try {
							cloudResults = cloudService.scanBatch(results, updateCache, params.isDeepScan(), params.pluginScanEnabled());
							for(Map.Entry<String, ScanInfo> e : updateCache.entrySet()) {
								ScanInfo record = e.getValue();
								String filePath = e.getKey();
								if(record.isUnidentified() == false) {
									cacheManager.saveCachedInfo(filePath, record);
								}
							}
							
						} catch (WlcException e) {
							// A failed cloud call is logged, and the local results are then
							// reported unchanged.
							Logger.error("ZeusScanner", e.getMessage());
						}
					} 
					if(cloudResults != null && cloudResults.size() > 0){
						for(int i = 0; i < results.size(); i++) {
							ScanResult localResult = results.get(i);
							ScanResult cloud = cloudResults.get(localResult.getPath());
							// A cloud verdict replaces the local one only when it is conclusive,
							// meaning neither ERROR nor UNKNOWN. It takes over the local extras so
							// the certificate digests survive. Example: a local SAFE with a cloud
							// ERROR keeps the local result.
							if(cloud != null && 
									cloud.getResultCode() 
									!= ScanResult.ZResultCode.ERROR 
									&& cloud.getResultCode() 
									!= ScanResult.ZResultCode.UNKNOWN){
								cloud.addExtras(localResult.getAllExtras());
								results.set(i, cloud);
							}
						}
					} 
					// Virus details are looked up whenever a cloud scan was requested, even if the
					// cloud call itself failed.
					if (params.isCloudScan()) {
						fillVirusInfos(results);
					}
					// Only the results of submitted files go out here; scanFiles already reported
					// the prechecked ones.
					listener.onProgress(progress);
					listener.onResult(results);
					Logger.debug("ZeusScanner", String.format("cloud scan cast time %d ms", new Date().getTime()
							- start.getTime()));
				} else {
					listener.onProgress(progress);
				}
			}
		}

		@Override
		public void onScan(String path) {
			listener.onScan(path);
		}
		
	}
	
	/**
	 * 每次任务完成进行的回调函数
	 */
	interface ScanCallback {
		void onResult(ScanResult result, boolean hit);
		void onScan(String path);
	}
	
	/**
	 * 对单个文件的回调，可直接上报结果
	 *
	 */
	class SingleFileCallback implements ScanCallback {
		private ScanListener listener = null;
		private ScanParams params = null;
		SingleFileCallback(ScanParams params, ScanListener listener) {
			this.listener = listener;
			this.params = params;
		}
		@SuppressLint("DefaultLocale")
		@Override
		public void onResult(ScanResult result, boolean hit) {
		    // Each call handles exactly one file, so idle engines can be closed as soon as its
		    // result arrives.
		    scanEngine.closeIdle();
			if (!hit && result.isValid()) {
				cacheManager.saveScanResult(result);
			}

			Date start = new Date();
			ScanResult cloudResult = null;
			if(params.isCloudScan() && cloudService != null) {
				listener.onScan("com.alibaba.wlc.zeus/CLOUD_SCAN_BEGIN");
				try {
					// The cached cloud record is passed into the cloud call and saved back
					// afterward, unless it is still unidentified.
					ScanInfo record = cacheManager.getCachedInfo(result.getPath());
					cloudResult = cloudService.scan(result, record, params.isDeepScan(), params.pluginScanEnabled());
					if (record.isUnidentified() == false) {
						cacheManager.saveCachedInfo(result.getPath(), record);
					}
				} catch (WlcException e) {
					Logger.error("ZeusScanner", e.getMessage());
				}
			}
			// Progress is reported as complete before the result list is delivered.
			listener.onProgress(1.0);
			List<ScanResult> batch = new ArrayList<ScanResult>();
			// Same rule as the batch case: only a conclusive cloud verdict replaces the local
			// result, and it carries the local extras with it. Otherwise the local result gets
			// virus details when a cloud scan was requested.
			if(cloudResult != null && 
					cloudResult.getResultCode() != ScanResult.ZResultCode.ERROR &&
					cloudResult.getResultCode() != ScanResult.ZResultCode.UNKNOWN) {
               cloudResult.addExtras(result.getAllExtras());
               batch.add(cloudResult);
            } else {
            	    if (params.isCloudScan()) {
						fillVirusInfo(result);
					}
                batch.add(result);
            }
            listener.onResult(batch);
            Date end = new Date();
            Logger.debug("ZeusScanner", String.format("cloud scan cast time %d ms", end.getTime() - start.getTime()));
		}

		@Override
		public void onScan(String path) {
			listener.onScan(path);
		}
		
	}

	/**
	 * Loads the native library and resolves the pattern and cache directories. The engine itself
	 * is not started here, so initEngine must follow before any scan.
	 */
	public ZeusScanner(Context context) throws ZException {
		this.context = context;
		Zeus.loadNativeLibrary(context);
		patternPath = AssetCopier.getFilePath(context);
		dataDir = AssetCopier.getCachePath(context);
		// The engine pool is sized to MAX_POOL_SIZE, the same as the thread pool.
		scanEngine = ZeusPool.getInstance(MAX_POOL_SIZE);
		cacheManager = new CacheManager(context);
	}

	@Override
	@SuppressLint("DefaultLocale")
	public synchronized void initEngine(WlcConfig config) throws ZException {
		// Only the first successful call in the process starts the engine and sets config and
		// executor; later calls, from this or any other instance, do nothing.
		if(engineInitialized.compareAndSet(false, true)) {
			int ret = Zeus.initZeusWithRetry(patternPath, dataDir,context);
        	if(ret != 0) {
        		// Reset so that a later call can retry after a failed start.
        		engineInitialized.set(false);
        		throw new ZException(String.format(
        				"init zeus error, error code %d.", ret));
        	}
        	this.config = config;
        	if (config.getExecutor() != null) {
        		this.executor = config.getExecutor();
        	} else {
        		// PriorityBlockingQueue is unbounded and 500 is only its starting capacity, so
        		// while the pool runs, tasks wait in depth order rather than being rejected.
        		BlockingQueue<Runnable> waitQueue = new PriorityBlockingQueue<Runnable>(500);
        		executor = new ThreadPoolExecutor(CORE_POOL_SIZE, 
        				MAX_POOL_SIZE, 30,TimeUnit.SECONDS, waitQueue, new RetryRejectionHandler());
        	}

		}
	}

	@Override
	public String getPatternVersion() {
		// Formats the loaded pattern set's timestamp as twelve digits, from year through minute,
		// in the device's default time zone.
		PatternInfo info = Zeus.getPatternInfo();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
		return format.format(new Date(info.getTimestamp()));
	}

	/**
	 * Only the first risk of the result is enriched, using one cloud query for its family id. A
	 * failed lookup is logged and leaves the result as it is.
	 */
	private void fillVirusInfo(ScanResult result) {
		List<RiskTarget> risks = result.getRisks();
		if (risks != null && risks.size() > 0 && cloudService != null) {
			List<Integer> familyIds = new ArrayList<Integer>();
			RiskTarget risk = risks.get(0);
			familyIds.add(risk.getmFamilyId());
			try {
				Map<Integer, VirusInfo> vis = cloudService.queryVirusInfo(familyIds);
				if (vis.containsKey(risk.getmFamilyId())) {
					risk.setVirusInfo(vis.get(risk.getmFamilyId()));
				}
			} catch (WlcException e) {
				Logger.error("ZeusScanner", e.getMessage());
			}
		}
	}

	/**
	 * Collects the distinct family ids of each result's first risk, skipping risks that already
	 * carry a description, and sends them in a single query. Every result whose first-risk family
	 * appears in the answer then receives the info, including the skipped ones.
	 */
	private void fillVirusInfos(List<ScanResult> results) {
		if(cloudService != null){
			List<Integer> familyIds = new ArrayList<Integer>();
			for(ScanResult result : results){
				if(result.getRisks().size() > 0) {
					RiskTarget risk = result.getRisks().get(0);
					int familyId = risk.getmFamilyId();
					if(risk.getVirusInfo() != null && risk.getVirusInfo().desc != null) continue; 
					if(!familyIds.contains(familyId))
						familyIds.add(risk.getmFamilyId());
				}
			}
			if (familyIds.size() > 0) {
				try {
					Map<Integer,VirusInfo> vis = cloudService.queryVirusInfo(familyIds);
					for(ScanResult result : results) {
						if(result.getRisks().size() > 0){
							RiskTarget risk = result.getRisks().get(0);
							int familyId = risk.getmFamilyId();
							if(vis.containsKey(familyId)){
								risk.setVirusInfo(vis.get(familyId));
							}
						}
					}
				} catch (WlcException e) {
					Logger.error("ZeusScanner", e.getMessage());
				}
			}
			
		}
	}
	

	/**
	 * result holds a cached verdict, or null; null makes the task run the engine.
	 */
	class ScanJob {
		protected File file = null;
		protected ScanParams params = null;
		ScanCallback callback = null;
		ScanResult result = null;
		ScanJob(File file, ScanParams params, ScanResult result, ScanCallback callback) {
			this.file = file;
			this.params = params;
			this.result = result;
			this.callback = callback;
		}
	}
	
	/**
	 * Returns null when the file should be scanned; otherwise returns a finished result.
	 */
	private ScanResult precheckFile(File file, ScanParams params) {
		ZErrCode errCode = ScanResult.ZErrCode.ZErrNone;
		// Existence is checked before length because a missing file also reports length 0 and
		// would otherwise be classed as empty.
		if(file.exists() == false) 
			errCode = ScanResult.ZErrCode.ZErrFileNotFound;
		else if(file.length() == 0)
			errCode = ScanResult.ZErrCode.ZErrEmptyFile;
		ScanResult result = null;
		if(errCode != ScanResult.ZErrCode.ZErrNone) {
			result = new ScanResult();
			result.setPath(file.getAbsolutePath());
			result.setResultCode(ScanResult.ZResultCode.ERROR);
			result.setErrCode(errCode);
		} else if(params.getFileFilter() != null && params.getFileFilter().accept(file) == false) {
			result = new ScanResult();
			result.setPath(file.getAbsolutePath());
			result.setResultCode(ScanResult.ZResultCode.SAFE);
			result.setErrCode(ScanResult.ZErrCode.ZErrNone);
		}
		return result;
	}

	/**
	 * Requires initEngine to have run first; the cache lookup is keyed on both path and params.
	 */
	private void submitScan(File file, ScanParams params, ScanCallback callback) throws ZException {
		if(executor == null) 
			throw new ZException("executor is null, call initEngine first");
		// a cached result, if present, skips the engine scan
		ScanResult result = cacheManager.getScanResult(file.getAbsolutePath(), params);
		ScanJob job = new ScanJob(file, params, result, callback);
		PriorityScanTask task = new PriorityScanTask(job);
		executor.execute(task);
	}

	/**
	 * 过滤掉不支持的文件类型
	 */

	private List<File> filterScannableFiles(List<File> paths) {
		// Keeps only files whose names end in one of the SUFFIXES.
		List<File> files = new ArrayList<File>();
		FileUtils.SuffixFileFilter filter = new FileUtils.SuffixFileFilter(SUFFIXES);
		FileUtils.listFiles(paths, files, filter);
		return files;
	}
	
	@Override
	public void scanFile(File file, ScanParams params, ScanListener listener)
			throws ZException {
		
		if(file == null || params == null || listener == null)
			throw new ZException("parameters can not be null");
		
		if(!params.isCloudScan() && !params.isLocalScan())
			throw new ZException("cloud scan and local scan are both disabled");
		
		if(file.isDirectory())
			throw new ZException("path must be a file");
		
        // Missing, empty or filtered files are answered at once, without touching the engine or
        // the cloud; here the result is delivered before the progress.
        ScanResult result = precheckFile(file,params);
		if(result != null) {
			listener.onScan(file.getAbsolutePath());
			List<ScanResult> results = new ArrayList<ScanResult>();
			results.add(result);
			listener.onResult(results);
			listener.onProgress(1.0);
			return;
		} 
		
		if(params.isCloudScan())
			initCloudService();
		
		// Depth 0 gives a single-file request the highest queue priority.
		params.setDepth(0);
		if(params.isLocalScan()) {
			// Local scans wait while a pattern update runs, and an interrupt ends the call without
			// reporting any result. Cloud-only scans do not wait.
			synchronized(lock) {
				// 等待更新完成
				while(updating == true) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
        submitScan(file, params, new SingleFileCallback(params, listener));
	}
	
	private void initCloudService() {
		synchronized(this) {
			if(cloudService == null) {
				cloudService = CloudServiceHolder.getInstance(config,context);
				cloudService.setClientInfo(clientInfo);
			}
		}		
	}

	class RetryRejectionHandler implements RejectedExecutionHandler {
		
		private RetryRejectionHandler() {}
		
		@Override
		public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
			if(!executor.isShutdown()) {
				try {
					Thread.sleep(1000);
					executor.execute(task);
				} catch(InterruptedException e) {
				    // ignore exception
				}
			} 
		}
		
	}
	
	@Override
	public void scanFiles(List<File> files, ScanParams params, ScanListener listener)
			throws ZException {

		if(files == null || params == null || listener == null)
			throw new ZException("parameters can not be null");

		if(!params.isCloudScan() && !params.isLocalScan())
			throw new ZException("cloud scan and local scan are both disabled");

		files = filterScannableFiles(files);
        // onScanList runs in a finally block, so the listener always receives the path list,
        // possibly empty, even if collecting the paths fails.
        List<String> paths=new ArrayList<String>();
		try {

			if (files != null && files.size() > 0) {
				try {
					for (File file : files)
						if (file.getAbsolutePath()!=null)
							paths.add(file.getAbsolutePath());
				}catch(Exception e){
					Log.v("ZeusScanner","get path list for onScanList : "+e.getMessage());
				}

			}
		}finally {
			listener.onScanList(paths);
		}
		int filesSize=files.size();
		int pathSize=paths.size();
		// With nothing scannable, the listener gets full progress and an empty result list, and no
		// tasks are submitted.
		if (filesSize == 0 || pathSize==0){
			listener.onProgress(1.0);
			listener.onResult(new ArrayList<ScanResult>());
			return;
		}
		Iterator<File> iter = files.iterator();
		List<ScanResult> results = new ArrayList<ScanResult>();
		// Prechecked files are reported at once and removed from the list, so only the remaining
		// files reach the pool.
		while (iter.hasNext()) {
			File file = iter.next();
			ScanResult result = precheckFile(file, params);
			if (result != null) {
				listener.onScan(file.getAbsolutePath());
				results.add(result);
				iter.remove();
			}
		}
		double completed = results.size();
		if (completed > 0) {
			// Example: 2 of 8 files prechecked gives progress 0.25 and a first onResult holding
			// those 2.
			listener.onProgress(completed / filesSize);
			listener.onResult(results);
		}

		if (params.isCloudScan()) {
			initCloudService();
		}
		if (params.isLocalScan()) {
			synchronized (lock) {
				while (updating == true) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}
		// The collector starts from the prechecked count, so its final call happens once the
		// remaining files complete.
		BatchResultCollector collector = new BatchResultCollector(completed, filesSize, params, listener);
		for (File file : files) {
			submitScan(file, params, collector);
		}
	}
	
	
	@Override
	public void scanInstalledApp(ScanParams params, ScanListener callback)
			throws ZException {
      if(params == null || callback == null)
    	  throw new ZException("parameters can not be null");
      
	  if(params.isCloudScan() == false && params.isLocalScan() == false)
    	  throw new ZException("cloud scan and local scan are both disabled");
      
      // The DeepScan mode flag is passed to AppUtils.getAppFiles, and the files it returns go
      // through scanFiles like any other list.
      List<File> files = AppUtils.getAppFiles(
    		  context, 
    		  params.getScanMode() == ScanParams.ScanMode.DeepScan);
	  scanFiles(files, params, callback);
	}

	@Override
	public void setClientInfo(ClientInfo info) {
		// Read only when initCloudService first creates the cloud service.
		clientInfo = info;
	}

	/**
	 * 停止扫描
	 */
	@Override
	public void stopScanning() {
		// Drops tasks still waiting in the queue; tasks already running finish and still call
		// back.
		if(executor != null) {
			for(Runnable r : executor.getQueue()) {
				executor.remove(r);
			}
		}
	}
	
	/**
	 * Reads the time stamp of the last applied update, which is stored Base64-encoded and
	 * XXTEA-encrypted with a fixed key. Returns 0 when it is absent or unreadable, and checkUpdate
	 * receives that value as its baseline.
	 */
	private long loadUpdateTime() {
		long timestamp = 0L;
		SharedPreferences pref = context.getSharedPreferences("zeus.uts", Context.MODE_PRIVATE);
		String timeStr = pref.getString("zeus.uts", null);
		if(timeStr != null) {
			byte[] data = XXTEA.decrypt(Base64.decode(timeStr, Base64.DEFAULT), "asd!@#89ks".getBytes());
			try {
				timestamp = Long.parseLong(new String(data));
			} catch(Exception e) {
				// ignore exception
			}
		}
		return timestamp;
	}
	
	/**
	 * Mirrors loadUpdateTime: a decimal string is encrypted, Base64-encoded and written with
	 * apply, so the write is asynchronous.
	 */
	private void saveUpdateTime(long timestamp) {
		SharedPreferences pref = context.getSharedPreferences("zeus.uts", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		String timeStr = String.format("%d", timestamp);
		byte[] data = XXTEA.encrypt(timeStr.getBytes(), "asd!@#89ks".getBytes());
		editor.putString("zeus.uts", Base64.encodeToString(data, Base64.DEFAULT));
		editor.apply();
	}	
	
	/**
	 * Decodes the Base64 patch data into temp.pa in the cache directory, replacing any earlier
	 * file, and returns its path. I/O errors become a ZException, and both streams are closed on
	 * every path.
	 */
	private String saveUpdateData(String data) throws ZException {
		if(data == null)
			throw new ZException("update failed, no data in response but UpdateType is NormalUpdate");
		
		File file = new File(dataDir,"temp.pa");
		FileOutputStream fileOs = null;
		Base64InputStream pa = null;
		try {
			fileOs = new FileOutputStream(file);
			pa = new Base64InputStream(new ByteArrayInputStream(data.getBytes()), Base64.DEFAULT);
			int len = -1;
			byte[] buffer = new byte[1024];
			while((len = pa.read(buffer)) != -1) {
				fileOs.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			throw new ZException(e);
		} finally {
			if(pa != null) {
				try {
					pa.close();
				} catch (IOException e) {
					Logger.debug("ZeusScanner", e.getMessage());
				}
			}
			if(fileOs != null) {
				try {
					fileOs.close();
				} catch (IOException e) {
					Logger.debug("ZeusScanner", e.getMessage());
				}
			}
		}		
	}

	@Override
	public boolean checkPattern() throws ZException {
		Log.v("ZeusScanner","checkPattern start");
		// Creates the cloud service if needed. No update lock is taken, so this can run while an
		// update is in progress.
		initCloudService();
		Log.v("ZeusScanner","checkPattern initCloudService finish");
        long ts = loadUpdateTime();
		try {
			UpdateResponse res = cloudService.checkUpdate(ts,true);
			Log.v("ZeusScanner","checkPattern updateAegis finish");
			// The first UpdateType constant means no update is available; any other type reports
			// one.
			switch(res.type.ordinal()) {
			case 0:
				return false;
			default:
				return true;
			}
		} catch (WlcException e) {
			Log.v("ZeusScanner","checkPattern error : "+e.getMessage());
			throw new ZException(e);
		}
	}
	
	/**
	 * 升级病毒库，在开始升级时会对升级状态进行标记，其他扫描线程会等通知后再进行本地扫描，网络扫描步受影响
	 * @return 升级后病毒库更新时间
	 */
	@Override
	@SuppressLint({"DefaultLocale","SimpleDateFormat"})
	public String updatePattern() throws ZException {
		initCloudService();
		synchronized(lock) {
			// Set before any network work, so scans that arrive during the update wait for all of
			// it.
			updating = true;
			try {
				long ts = loadUpdateTime();
				UpdateResponse res = cloudService.checkUpdate(ts, false);
				if(res == null) {
					throw new ZException(
							"Get nothing from Cloud service when updating aegis.");
				} 
				// Patch flow: save the downloaded data, merge it into the current pattern file
				// using the removed and updated lists, then load the merged file. A failing step
				// throws and leaves the stored time and the cache untouched.
				if(res.type != UpdateType.NoNeedUpdate) {
					String patch = saveUpdateData(res.data);
					String merged = Zeus.mergePatch(
							patternPath, 
							patch, 
							res.removeds, 
							res.updateds);
					if(merged == null || merged.length() == 0) 
						throw new ZException("update zeus failed.");
					int ret = Zeus.update(merged, patternPath);
					if(ret != 0)
						throw new ZException(
								String.format("update pattern error: %d", ret));
					// The server's time stamp is stored as the baseline for the next check, while
					// the return value comes from the newly loaded patterns.
					saveUpdateTime(res.timestamp);
					// Cached verdicts came from the old patterns, so they are dropped to force
					// rescans.
					cacheManager.clearScanResults();
					ts = Zeus.getPatternInfo().getTimestamp();
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
					String info = format.format(new Date(ts));
					return info;
				} else {
					Logger.debug("ZeusScanner", "no need update.");
					return getPatternVersion();
				}
			} catch(WlcException e) {
				throw new ZException(e);
			} finally {
				// Runs on every outcome, whether success, no update needed or an exception, so
				// waiting scans are always released.
				updating = false;
				lock.notifyAll();
			}
		}
		
	}
}
