/*
 * Keeps one file open for read and write at a given path and hands out writers that append byte
 * buffers to it while bounding its size. The constructor creates parent directories and opens the
 * file. A shared flag, set only when opening succeeds and cleared by close, gates every writer.
 * All writers wrap the channel of the same RandomAccessFile, so releasing one closes it for the
 * others.
 */
package com.seltetec.stroge;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataMirror{
		
	private class IWriter implements Writer{
		
		private FileChannel filechannel;
		
		public IWriter(FileChannel filechannel){
			this.filechannel = filechannel;
		}

		@Override
		public void write(ByteBuffer datas) {
			if(!writeAble.get() || !filechannel.isOpen())
				return;
			try {
				// The size is checked before writing, so the file can pass MAX_SIZE by one buffer.
				// When it has, only its first fifth is kept, e.g. 1,048,576 of the default
				// 5,242,880 bytes, and writing resumes at that end.
				if(filechannel.size() > MAX_SIZE){
					synchronized (filechannel) {
						filechannel.position(0);
						filechannel.truncate(MAX_SIZE / 5);
						filechannel.position(filechannel.size());
					}
				}
				filechannel.write(datas);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void release() {
			try {
				if (filechannel != null)
					filechannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	public static interface Writer{
		void write(ByteBuffer datas);
		void release();
	}
	
	
	public String getPath() {
		return path;
	}

	private final String path;
	private RandomAccessFile randomAccessFile = null;
	private AtomicBoolean writeAble = new AtomicBoolean(false);
	private final long MAX_SIZE;
	public DataMirror(String path){
		this.path = path;
		MAX_SIZE = 5L * 1024 * 1024;
		init();
	}
	public DataMirror(String path,long maxSize){
		this.path = path;
		MAX_SIZE = maxSize;
		init();
	}
	
	private void init(){
		File file = new File(path); 
		File parent = new File(file.getParent()); 
		parent.mkdirs();
		
		try {
			randomAccessFile = new RandomAccessFile(file, "rw");
			writeAble.set(true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}		
	}
	
	public Writer writer(){
		return new IWriter(randomAccessFile == null ? null : randomAccessFile.getChannel());
	}
	
	
	public void close(){
		writeAble.set(false);
		try {
			if (randomAccessFile != null)
				randomAccessFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
