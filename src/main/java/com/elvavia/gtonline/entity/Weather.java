/*
 * Holds one weather record as plain String fields: a block for today, a group of index_ values,
 * and two further blocks suffixed 2 and 3. It has only getters and setters, with no parsing,
 * validation or derived values. Every field is null until its setter runs. Implementing
 * Serializable lets a whole record be written out or passed between components as one object.
 */
package com.elvavia.gtonline.entity;

import java.io.Serializable;

/**
 * 当前天气实体
 *
 */
public class Weather implements Serializable{

	/**
	 * The fields from cityCode to todayImgEnd describe the current day and place. Each is stored
	 * exactly as given, so any unit or format comes from whoever fills the object.
	 */
	private String cityCode;
	private String cityName;
	private String province;
	private String updateTime;
	private String todayTime;
	private String todayTemp;
	private String todayWeather;
	private String todayWind;
	private String todayImgStart;
	private String todayImgEnd;
	/**
	 * Six index_ fields hold one String each. Their meaning is set only by the code that fills and
	 * reads them.
	 */
	private String index_cy;
	private String index_tr;
	private String index_cl;
	private String index_uv;
	private String index_co;
	private String index_xc;
	/**
	 * id is separate from cityCode; the two are stored and returned independently.
	 */
	private String id;
	/**
	 * week2 to img2_end and week3 to img3_end form two parallel groups of six fields. A change to
	 * one group usually needs the same change in the other.
	 */
	private String week2;
	private String wendu2;
	private String weather2;
	private String fl2;
	private String img2_start;
	private String img2_end;
	private String week3;
	private String wendu3;
	private String weather3;
	private String fl3;
	private String img3_start;
	private String img3_end;

	/**
	 * Setters store the given reference without checks, so passing null clears a field. The
	 * getters return exactly what was last set.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getTodayTime() {
		return todayTime;
	}

	public void setTodayTime(String todayTime) {
		this.todayTime = todayTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getTodayTemp() {
		return todayTemp;
	}

	public void setTodayTemp(String todayTemp) {
		this.todayTemp = todayTemp;
	}

	public String getTodayWeather() {
		return todayWeather;
	}

	public void setTodayWeather(String todayWeather) {
		this.todayWeather = todayWeather;
	}

	public String getTodayWind() {
		return todayWind;
	}

	public void setTodayWind(String todayWind) {
		this.todayWind = todayWind;
	}

	public String getTodayImgStart() {
		return todayImgStart;
	}

	public void setTodayImgStart(String todayImgStart) {
		this.todayImgStart = todayImgStart;
	}

	public String getTodayImgEnd() {
		return todayImgEnd;
	}

	public void setTodayImgEnd(String todayImgEnd) {
		this.todayImgEnd = todayImgEnd;
	}

	/**
	 * Accessor names keep the underscores, for example getIndex_cy. JavaBeans introspection
	 * therefore reports the property as index_cy, matching the field name.
	 */
	public String getIndex_cy() {
		return index_cy;
	}

	public void setIndex_cy(String index_cy) {
		this.index_cy = index_cy;
	}

	public String getIndex_tr() {
		return index_tr;
	}

	public void setIndex_tr(String index_tr) {
		this.index_tr = index_tr;
	}

	public String getIndex_cl() {
		return index_cl;
	}

	public void setIndex_cl(String index_cl) {
		this.index_cl = index_cl;
	}

	public String getIndex_uv() {
		return index_uv;
	}

	public void setIndex_uv(String index_uv) {
		this.index_uv = index_uv;
	}

	public String getIndex_co() {
		return index_co;
	}

	public void setIndex_co(String index_co) {
		this.index_co = index_co;
	}

	public String getIndex_xc() {
		return index_xc;
	}

	public void setIndex_xc(String index_xc) {
		this.index_xc = index_xc;
	}

	public String getWeek2() {
		return week2;
	}

	public void setWeek2(String week2) {
		this.week2 = week2;
	}

	public String getWendu2() {
		return wendu2;
	}

	public void setWendu2(String wendu2) {
		this.wendu2 = wendu2;
	}

	public String getWeather2() {
		return weather2;
	}

	public void setWeather2(String weather2) {
		this.weather2 = weather2;
	}

	public String getFl2() {
		return fl2;
	}

	public void setFl2(String fl2) {
		this.fl2 = fl2;
	}

	/**
	 * Each image field comes as a _start and _end pair per day. The class does not link the two,
	 * so callers must set both together.
	 */
	public String getImg2_start() {
		return img2_start;
	}

	public void setImg2_start(String img2_start) {
		this.img2_start = img2_start;
	}

	public String getImg2_end() {
		return img2_end;
	}

	public void setImg2_end(String img2_end) {
		this.img2_end = img2_end;
	}

	public String getWeek3() {
		return week3;
	}

	public void setWeek3(String week3) {
		this.week3 = week3;
	}

	public String getWendu3() {
		return wendu3;
	}

	public void setWendu3(String wendu3) {
		this.wendu3 = wendu3;
	}

	public String getWeather3() {
		return weather3;
	}

	public void setWeather3(String weather3) {
		this.weather3 = weather3;
	}

	public String getFl3() {
		return fl3;
	}

	public void setFl3(String fl3) {
		this.fl3 = fl3;
	}

	public String getImg3_start() {
		return img3_start;
	}

	public void setImg3_start(String img3_start) {
		this.img3_start = img3_start;
	}

	public String getImg3_end() {
		return img3_end;
	}

	public void setImg3_end(String img3_end) {
		this.img3_end = img3_end;
	}
}
