/*
 * Describes one narrated chapter audio: user, book and chapter ids, narrator name and image, audio
 * url and title, plus isPlay, isLoading and isPop state flags.
 */
package com.evrotia.bookv4.been;

public class VoiceData {
	/**
	 * 声音的userid
	 */
	public int UserAudioId; 
	/**
	 * 声音的书籍id
	 */
	public int BookAudioId; 
	/**
	 * 第几章
	 */
	public int MenuId; 
	
	public String userImage; 
	/**
	 * 讲书人的名字
	 */
	public String userName; 
	/**
	 * 讲书的音频
	 */
	public String AudioUrl;
	/**
	 * 章节名
	 */
	public String AudioTitle;
	public int BookId;   
	
	/**
	 * 是否正在播放
	 */
	public boolean isPlay;  
	public boolean isLoading;
	public boolean isPop;
	public String GGId;
}
