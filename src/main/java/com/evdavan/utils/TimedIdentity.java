/*
 * Mapped superclass giving entities a Long key built from a creation timestamp plus a four-digit
 * sequence. The key is assigned lazily on first read under a class-wide lock, and the timestamp
 * can be recovered from it.
 */
package com.evdavan.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

/**
 * 用于具有生成时间的主键
 */
@MappedSuperclass
public abstract class TimedIdentity {

	private static final long serialVersionUID = -8589570292336148955L;

	private final static String sdfPattern = "yyMMddHHmmssSSS";
	private static final String humanSdfPattern = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 生成主键的缓存，随id的产生而递增，seq%10000后int能表示
	 */
	private static int seq = 0;

	private final static int TIME_POWER = (int) Math.pow(10, 4);

	private Long id;
	protected Date gatherTime;
	
	@Id
	public Long getId() {
		this.makeId();
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setId(long time, int seq) {
		this.id = makeId(new Date(time), seq);
	}

	public void makeId() {
		synchronized (TimedIdentity.class) {
			if (null == id) {
				// The shared counter runs 1..9999 and then wraps to 0, so up to 10000 ids made in
				// the same millisecond stay distinct.
				seq = ++seq % TIME_POWER;
				id = makeId(new Date(System.currentTimeMillis()), seq);
			}
		}
	}

	@Transient
	public String getTimeString() {
		return new SimpleDateFormat(humanSdfPattern).format(getTime());
	}

	@Transient
	public final Date getTime() {
		try {
			makeId();
			// Dividing drops the sequence digits; a two-digit year below 10 loses its leading
			// zero, so one '0' is put back before parsing.
			String time = String.valueOf(id.longValue() / TIME_POWER);
			if (time.length() != sdfPattern.length())
				time = '0' + time;
			return new SimpleDateFormat(sdfPattern).parse(time);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	@Temporal(TemporalType.DATE)
	public Date getGatherTime() {
		if(null == gatherTime)
			gatherTime = this.getTime();
		return gatherTime;
	}

	public void setGatherTime(Date gatherTime) {
		this.gatherTime = gatherTime;
	}

	/**
	 * 由时间和序号生成主键
	 */
	public static long makeId(Date date, int seq) {
		// A stamp S and seq 7 give S*10000+7, so the last four digits are the sequence and getTime
		// recovers S by integer division.
		return Long.parseLong(new SimpleDateFormat(sdfPattern)
				.format(date))
				* TIME_POWER + seq;
	}

	public static void main(String[] args) {
		System.out.println(String.valueOf(makeId(new Date(), 1000)).length());
	}
}
