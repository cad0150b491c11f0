/*
 * Command-line tool that turns folders of biometric files into CBEFF XML files in an output
 * directory. main reads flag/value pairs and builds a CBEFFGen, which loads a properties file
 * giving output, threads, batch_size and wait. It then runs one of three modes: one folder written
 * with toCBEFFString, one folder written with toStringGP, or a directory of folders shared out to
 * worker threads. In the threaded mode every worker pops names from one shared queue and fires a
 * work-complete event when a pop yields null. workComplete then either refills that worker or
 * retires it, and exits the process once the last worker is retired.
 */
package com.drasabex.uidai;

import com.drasabex.event.InterruptEvent;
import com.drasabex.event.InterruptListener;
import com.drasabex.event.Interruptor;
import com.drasabex.event.WorkCompleteEvent;
import com.drasabex.event.WorkCompleteListener;
import com.drasabex.event.Worker;
import com.drasabex.uidai.cbeff.CBEFF;
import com.drasabex.uidai.cbeff.UIDAICBEFFDirectoryProcessor;
import com.drasabex.util.Queue;
import com.drasabex.util.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

public class CBEFFGen extends Interruptor implements WorkCompleteListener {

	private Properties _sysprops = System.getProperties();
	private Properties _cbeffgenprops = null;
	private String _propsFile = new String("etc/cbeffgen.properties");
	private boolean _running = false;
	private final Logger LOG =
		Logger.getLogger(this.getClass().getName());

	private final Logger LOG_OUT =
	    Logger.getLogger("output");

	private long _start_time = 0L;
	private long _end_time = 0L;

	private String _output = new String("output");
	private Queue<String> _daQueue = new Queue<String>();
	private Vector<CBEFFGenerator> _workers =
		new Vector<CBEFFGenerator>();
	/**
	 * Running total of files written by all workers, summed in workComplete from each reporting
	 * worker's getCount.
	 */
	private int cbeff_ct = 0;

	//properties
	private int _threads = 1;
	private int _batch_size = 1; //how many cbeffs are generated per thread
								//at a time..
	private int _wait = 1000;

	private final SimpleDateFormat _format =
		new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");

	public String toString() {

		String output = new String("System properties read "+
			"from "+_propsFile+"\n");


		return output;

	}

	public CBEFFGen() { this(null); }

	/**
	 * Registers the SIGINT handler first, then loads the properties; a null or empty argument
	 * keeps the default etc/cbeffgen.properties. Exit code -5 means the handler could not be
	 * registered, and -2 means the properties file could not be read.
	 */
	public CBEFFGen(String propsFile) {

		try {
			register("INT");
		} catch (Exception e) {
			LOG.fatal("Failed to register SIGINT handler!", e);

			System.exit(-5);
		}

		LOG.info("UIDAI CBEFFGen");
		LOG.info("Initializing..");


		if ( (propsFile != null) && (!propsFile.equals("")) ) {
			_propsFile = new String(propsFile);
		}

		try {
			_cbeffgenprops = new Properties();
			FileInputStream tmp_in = new FileInputStream(_propsFile);
			_cbeffgenprops.load(tmp_in);
			tmp_in.close();
		}
		catch (Exception e) {
			LOG.fatal("Read from cbeffgen config '"+_propsFile+"' " +
					"failed: "+e.toString(), e);

			System.exit(-2);
		}

		parseProperties();

		LOG.info("Initialized with properties file '"+_propsFile+"' ");
		LOG.info(toString());
	}

	/**
	 * Each numeric setting falls back to its default when missing or unparseable, because new
	 * Integer(null) and new Integer("abc") both throw, so for example threads=abc gives 1. Zero or
	 * negative values are kept as given.
	 */
	private void parseProperties() {

		LOG.info("Parsing cbeffgen.properties..");	
		//output
		String tmp_output =
			_cbeffgenprops.getProperty("output");

		if ((tmp_output != null) && (!tmp_output.equals("")))
			setOutput(tmp_output);
		else
			setOutput("output");

		String tmp_threads = _cbeffgenprops.getProperty("threads");

		try {
			_threads = (new Integer(tmp_threads)).intValue();
		} catch (Exception e) { _threads = 1; }

		String tmp_batch_size =
			_cbeffgenprops.getProperty("batch_size");

		try {
			_batch_size = (new Integer(tmp_batch_size)).intValue();
		} catch (Exception e) { _batch_size = 1; }
	
		String tmp_wait =
			_cbeffgenprops.getProperty("wait");

		try {
			_wait = (new Integer(tmp_wait)).intValue();
		} catch (Exception e) { _wait = 1000; }
		
	}

	/**
	 * An existing directory is reused; only an exception from File or mkdirs leads to exit code
	 * -4.
	 */
	public void setOutput(String path) {
		_output = new String(path);

		try {
			File tmp_fl = new File(_output);

			tmp_fl.mkdirs();
		} catch (Exception e) {
			LOG.fatal("Output directory failed to be " +
				"utilized!", e);

			System.exit(-4);
		}
	}

	/**
	 * The start time recorded here is what logClosingStatus subtracts to report the elapsed time.
	 */
	public void logStartupStatus() {

		_start_time = System.currentTimeMillis();
		LOG.error("Beginning the CBEFF generation process at: "+
			(new Date(_start_time)).toString());
	}

	public void logClosingStatus(int count) {

		_end_time = System.currentTimeMillis();
		LOG.error("Ending the CBEFF generation process at: "+
			(new Date(_end_time)).toString());
		LOG.error(""+count+" CBEFF files generated.");
		long elapse = _end_time - _start_time;
		LOG.error("Time Elapsed: "+
			Utility.getElapsedString(elapse));
	}

	/**
	 * Reads one folder into a vector of strings, builds a CBEFF from it and writes "<folder
	 * name>.xml" into _output. It never returns: it exits 0 after logging a count of 1, or exits
	 * -3 after logging a count of 0 on any failure.
	 */
	public void processOne(String path) {

		logStartupStatus();


		_running = true;
		
		try {

			File tmp_fl = new File(path);
			String name = tmp_fl.getName();

			UIDAICBEFFDirectoryProcessor tmp_proc =
				new UIDAICBEFFDirectoryProcessor();

			Vector<String> tmp_data = tmp_proc.processFolder(new File(path));

			CBEFF tmp_cbeff = new CBEFF(tmp_data);

			Utility.writeStringToFile(tmp_cbeff.toCBEFFString(),
				_output, name+".xml");
		} catch (Exception e) {
			LOG.error("Failure in CBEFF file generation!", e);
			logClosingStatus(0);
			System.exit(-3);
		}

		logClosingStatus(1);

		System.exit(0);
	}


	/**
	 * Same steps as processOne, but the XML text comes from toStringGP instead of toCBEFFString.
	 */
	public void processOneGP(String path) {

		logStartupStatus();

		_running = true;

		
		try {

			File tmp_fl = new File(path);
			String name = tmp_fl.getName();

			UIDAICBEFFDirectoryProcessor tmp_proc =
				new UIDAICBEFFDirectoryProcessor();

			Vector<String> tmp_data = tmp_proc.processFolder(new File(path));

			CBEFF tmp_cbeff = new CBEFF(tmp_data);

			Utility.writeStringToFile(tmp_cbeff.toStringGP(),
				_output, name+".xml");
		} catch (Exception e) {
			LOG.error("Failure in CBEFF file generation!", e);
			logClosingStatus(0);
			System.exit(-3);
		}

		logClosingStatus(1);

		
		System.exit(0);
	}



	/**
	 * process() maps each folder name to its data, and all names are queued before any thread
	 * starts, so the logged size is the full job count. Every worker gets the same queue and map,
	 * listens for interrupts and reports back to workComplete. This method returns once the
	 * threads are started; the run ends in workComplete, and an exception before that point is
	 * only logged.
	 */
	public void processMany(String path) {

		logStartupStatus();
		_running = true;
		cbeff_ct = 0;

		try {

			UIDAICBEFFDirectoryProcessor tmp_proc =
				new UIDAICBEFFDirectoryProcessor(path);

			Hashtable <String, Vector<String>> tmp_out = tmp_proc.process();


			Enumeration<String> keys = tmp_out.keys();

			_daQueue.push(keys);



			LOG.info("Processing "+_daQueue.size()+" CBEFFs...");

			for (int i = 0; i < _threads; i++) {

				CBEFFGenerator tmp_th =
					new CBEFFGenerator(_daQueue, tmp_out);

				this.addInterruptListener(tmp_th);
				tmp_th.addWorkCompleteListener(this);
				_workers.add(tmp_th);

				LOG.info("Creating thread "+(i+1));
			}

			for (int i = 0; i < _workers.size(); i++) {
				LOG.info("Starting thread "+(i+1));
				_workers.elementAt(i).start();
			}

		} catch (Exception e) {
			LOG.error("Failure in CBEFF file generation!", e);
		}
	}

	/**
	 * Interrupt listeners, the workers, get done() through fireInterrupt, which stops their loops
	 * before the process exits with -9.
	 */
	public boolean handle(String signame) {

		LOG.info(signame+" Captured!");
		_running = false;


		fireInterrupt(this, signame); 			        
		System.exit(-9);

		return true;
	}
	
	public static void usage() {

		System.out.println("UIDAI CBEFF Generator");
		System.out.println("Usage:");
		System.out.println("  java com.drasabex.uidai.CBEFFGen <args?>");
	
		System.out.println("  <args>: ");
		System.out.println("  --help            = Shows this helpful message.");
		System.out.println("  -c <filename?>    = (OPT) The location of the cbeffgen properties file.");
		System.out.println("       Default: <install_path>\\etc\\cbeffgen.properties");
		System.out.println("  -d <dirname>      = (OPT) The location of the properly formatted and named");
		System.out.println("                      single directory of biometrics.");
		System.out.println("                      **Uses String-based XML generation.");
		System.out.println("  -dgp <dirname>    = (OPT) The location of the properly formatted and named");
		System.out.println("                      single directory of biometrics.");
		System.out.println("                      **Uses GenParser-based XML generation.");
		System.out.println("  -D <dirname>      = (OPT) The location of the properly formatted and named");
		System.out.println("                      directory of directories of biometrics.");
		System.out.println("  -o <dirname>      = (OPT) The location to place output files.");
		System.out.println("     *** A -c must be first argument if present.");
		System.out.println("     *** One of -d, -dgp or -D must be present.");

	}

	/**
	 * Synchronized on this CBEFFGen and moves at most _batch_size names off the shared queue. For
	 * example, batch_size 5 with 3 names left returns 3, and an empty queue yields an empty batch.
	 */
	public synchronized Queue<String> getNextBatch() {

		Queue<String> output = new Queue<String>();

		for (int i = 0; ( (i < _batch_size) &&
							(_daQueue.size() > 0) ); i++) {
			output.push(_daQueue.pop());
		}

		return output;
	}


	/**
	 * Synchronized so that reports from several workers do not interleave their updates to
	 * cbeff_ct and _workers. A worker with no more work is removed. With two workers, the second
	 * removal leaves the list empty, so the total is logged and the process exits 0.
	 */
	public synchronized void workComplete(WorkCompleteEvent wce) {

		
		Object caller = wce.getSource();

		cbeff_ct += ((CBEFFGenerator)caller).getCount();

		Queue<String> tmp_q = getNextBatch();

		if (tmp_q.size() > 0) {
			LOG.info("Queuing "+tmp_q.size()+ " more jobs for processing...");
			((CBEFFGenerator)caller).queueJobs(tmp_q);
		}

		else {
			_workers.remove(caller);

			if (_workers.size() < 1) {
				
				LOG.info("Last thread complete!");
				logClosingStatus(cbeff_ct);	

				System.exit(0);
			} else
				LOG.info("1 Thread complete!");
		}

	}

	/**
	 * As an inner class it reads the enclosing instance's _output, _wait and loggers.
	 */
	public class CBEFFGenerator extends Worker implements InterruptListener {

		private Queue<String> myqueue = null;
		private Hashtable<String, Vector<String>> mydata = null;
		private int _mycount = 0;

		private boolean _inner_running = false;
		private boolean _waiting = false;
	

		public CBEFFGenerator(Queue<String> daQueue, Hashtable<String, Vector<String>> data) {
			myqueue = daQueue;
			mydata = data;
		}

		/**
		 * myqueue is the shared queue, so the names go back into it. The count is reset because
		 * workComplete has already added the previous value to cbeff_ct, and keeping it would
		 * count those files twice.
		 */
		public void queueJobs(Queue<String> input) {

			while (input.size() > 0)
				myqueue.push(input.pop());
			_mycount = 0;
			_waiting = false;
		}
		
		/**
		 * _waiting is set before fireWorkComplete. If the listener refills this worker, queueJobs
		 * clears the flag and the loop goes on without sleeping. If the worker is retired, it
		 * sleeps in steps of _wait milliseconds until done() clears the flag.
		 */
		public void run() {
	
			_inner_running = true;

			while (_inner_running) {

				//sleep if starved
				while (_waiting) {
					try {
						Thread.sleep(_wait);
					} catch (Exception ie) {}
				}

				// A null name is treated as "queue empty" and triggers the batch-complete report
				// below.
				String name = myqueue.pop();

				if (name != null) {

					Vector<String> tmp_data = mydata.get(name);	
					CBEFF tmp_cbeff = new CBEFF(tmp_data);

					try {

						Utility.writeStringToFile(tmp_cbeff.toCBEFFString(),
							_output, name+".xml");

						_mycount++;
					} catch (Exception e) {
						// A failed write is logged to the "output" logger and is not counted in
						// _mycount.
						LOG_OUT.error("Write of CBEFF failed!", e);
					}
				} else {
					//starved!
					LOG.info("Batch Complete!");
					_waiting = true;
					fireWorkComplete();
				}

			}
		}	
	
		public int getCount() { return _mycount; }
		public boolean alive(boolean truth) { return truth; }
		/**
		 * Clearing _waiting lets a sleeping worker leave the wait loop. The body still pops once
		 * more before the cleared _inner_running ends the outer loop.
		 */
		public void done() {_waiting = false; _inner_running = false; }

		public void interrupt(InterruptEvent ie) { done(); }
	}	

	public static void main(String[] args) {

		CBEFFGen cbeffgen = null;

		// The usage text is shown with exit code 0 for "--help" alone, for no arguments, for an
		// odd argument count, or for just "-c file".
		if ( (args.length == 1) && 
				(args[0].trim().equalsIgnoreCase("--help")) ) {
			usage();
			System.exit(0);
		}

		else if ( ( (args.length == 2) && 
			(args[0].equalsIgnoreCase("-c")) ) || (args.length == 0) ||
				( (args.length % 2) != 0 ) ){

			usage();
			System.exit(0);
		}

		else if (args.length >= 2) {

			String tmp_config = null;
			String tmp_dir = null;
			String tmp_dir_gp = null;
			String tmp_big_dir = null;
			String tmp_out = null;

			// Arguments are read as flag/value pairs in any order. Unknown flags are ignored, and
			// a repeated flag keeps its last value.
			for (int i = 0; i < args.length; i+=2) {
				if (args[i].equals("-c"))
					tmp_config = new String(args[i+1]);
				else if (args[i].equals("-D"))
					tmp_big_dir = new String(args[i+1]);
				else if (args[i].equals("-d"))
					tmp_dir = new String(args[i+1]);
				else if (args[i].equals("-dgp"))
					tmp_dir_gp = new String(args[i+1]);
				else if (args[i].equals("-o"))
					tmp_out = new String(args[i+1]);
			}

			if ( (tmp_dir == null) && (tmp_big_dir == null) &&
				(tmp_dir_gp == null) ) {

				System.out.println("Invalid arguments passed to cbeffgen!  You must include either -d, -dgp or -D!");
				usage();
				System.exit(-1);
			}

			// The constructor has already created the output directory named in the properties, so
			// a -o given afterwards replaces it.
			if (tmp_config != null) 
				cbeffgen = new CBEFFGen(tmp_config);
			else
				cbeffgen = new CBEFFGen();

			if (tmp_out != null) 
				cbeffgen.setOutput(tmp_out);

			// When several directory flags are given, -D wins over -dgp, and -dgp wins over -d.
			if (tmp_big_dir != null) 
				cbeffgen.processMany(tmp_big_dir);
			else if (tmp_dir_gp != null) {
				cbeffgen.processOneGP(tmp_dir_gp);
			} else
				cbeffgen.processOne(tmp_dir);

		} else {
			System.out.println("Invalid arguments passed to cbeffgen!");
			usage();
			System.exit(-1);
		}
	}

}
