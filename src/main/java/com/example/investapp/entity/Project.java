/*
 * Cloud-stored project record. Name, introduction, source, creation time, type, creator and the
 * contact, jintiao and invest-money strings go through put and get under the key constants, while
 * status, rating and creater_id live only in plain fields. The nested enums pair each status or
 * type with a display label and an integer code, and parse turns a code back into a constant with
 * a fallback.
 */
package com.example.investapp.entity;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;

import java.util.Date;

@AVClassName("Project")
public class Project extends AVObject {

	public static final String CREATOR = "creator";
	public static final String STATUS = "status";
	public static final String CREATETIME = "create_time";
	public static final String INTRODUCTION="introdution";
	public static final String TYPE = "type";
	public static final String RATING="rating";
	public static final String SOURCE = "source";
	public static final String NAME = "name";
	
	public static final String CONTACTWAY = "contact_way";
	public static final String JINTIAO = "jintiao";
	public static final String INVESTMONEY = "invest_money";

	public enum ProjectStatus {
		FINANCING("融资开放", 0), FOLLOWING("后续跟踪", 1), COMPLETE("融资完成", 2), DISCARD("放弃终止", 3);

		private String label;
		private int code;

		ProjectStatus(String label, int code) {
			this.label = label;
			this.code = code;
		}

		public String getLabel() {
			return label;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Linear search over the four constants; any unmatched code falls back to FOLLOWING, e.g.
		 * parse(3) gives DISCARD but parse(7) gives FOLLOWING.
		 */
		public static ProjectStatus parse(int code) {
			for (ProjectStatus s : ProjectStatus.values()) {
				if (s.getCode() == code) {
					return s;
				}
			}
			return FOLLOWING;

		}
	}

	public enum ProjectType {
		EBUSINESS("电商", 0), SERVICE("企业服务", 1), ENTERTAINMENT("文化体育娱乐", 2), O2O("O2O", 3), FINANCIAL("金融", 4), SOCIAL("社交网络", 5), GAME(
				"游戏", 6), EDUCATION("教育", 7), TOOL("工具软件", 8), HARDWARE("智能硬件", 9), TRAVEL("旅游", 10), CAR("汽车&交通", 11), HEALTH(
				"医疗健康", 12), MEDIA("媒体", 13), ESTATE("房产服务", 14), FOOD("餐饮", 15), BIGDATA("大数据", 16), EXTRA("其他", 17);

		private String label;
		private int code;

		ProjectType(String label, int code) {
			this.label = label;
			this.code = code;
		}

		public String getLabel() {
			return label;
		}

		public int getCode() {
			return code;
		}

		/**
		 * Same scheme over the 18 types with EXTRA as fallback: parse(9) gives HARDWARE, parse(-1)
		 * gives EXTRA.
		 */
		public static ProjectType parse(int code) {
			for (ProjectType s : ProjectType.values()) {
				if (s.getCode() == code) {
					return s;
				}
			}
			return EXTRA;

		}
	}

	private AVUser creator;
	private String creater_id;
	private ProjectStatus status;
	private String name;
	/**
	 * Starts at -1 and is held only in this field, so getRating returns -1 until setRating is
	 * called on this instance.
	 */
	private int rating = -1;
	private ProjectType type;
	private String introduction;
	private Date create_time;

	

	public String getContactway() {
		return (String) get(CONTACTWAY);
	}

	public void setContactway(String contactway) {
		put(CONTACTWAY, contactway);
	}
	
	public String getJintiao() {
		return (String) get(JINTIAO);
	}

	public void setJintiao(String jintiao) {
		put(JINTIAO, jintiao);
	}
	
	public String getInvestmoney() {
		return (String) get(INVESTMONEY);
	}

	public void setInvestmoney(String investmoney) {
		put(INVESTMONEY, investmoney);
	}
	
	public String getName() {
		return (String) get(NAME);
	}

	public void setName(String name) {
		this.name = name;
		put(NAME, name);
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public ProjectType getType() {
		// The stored value is turned into a string and matched by constant name with valueOf, so
		// it must be a name such as GAME; a string naming no constant throws
		// IllegalArgumentException, and a missing key returns null.
		return get(TYPE) == null ? null : ProjectType.valueOf(get(TYPE).toString());
	}

	public void setType(ProjectType type) {
		put(TYPE, type);
	}

	public String getIntroduction() {
		return (String) get(INTRODUCTION);
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
		put(INTRODUCTION, introduction);
	}

	public void setSource(String source) {
		put(SOURCE, source);
	}

	public String getSource() {
		return (String) get(SOURCE);
	}

	public Date getCreate_time() {
		return (Date) get(CREATETIME);
	}

	public void setCreate_time(Date create_time) {
		this.create_time = create_time;
		put(CREATETIME, create_time);
	}

	public ProjectStatus getStatus() {
		// Returns the plain field rather than stored data, so it is null until setStatus runs on
		// this instance.
		return status;
	}

	public void setStatus(ProjectStatus status) {
		this.status = status;
	}

	public String getCreater_id() {
		return creater_id;
	}

	public void setCreater_id(String creater_id) {
		this.creater_id = creater_id;
	}

	/**
	 * Reads the creator key only while the cache is null; setCreator updates the cache and the
	 * stored key together.
	 */
	public synchronized AVUser getCreator() {
		if (creator == null) {
			creator = getAVUser(CREATOR, AVUser.class);
		}
		return creator;
	}

	public void setCreator(AVUser creator) {
		this.creator = creator;
		put(CREATOR, creator);
	}

}
