package org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A disclosure (type 0) or research report (type 1). fileSize is in KB; bravoTime and favoriteTime
 * are set when the current user liked or favourited it. down, showAll and list are client state:
 * down is false while a download runs, list holds the disclosures of a group header.
 */
public class DisclosureDTO implements Serializable {

	private Long				id;
	private SecDTO				sec;
	private String				title;
	private String				summary;
	private String				url;
	private String				fileType;
	private Integer				fileSize;
	private Date				pubTime;
	private Integer				type;
	private Integer				bravo;
	private Date				bravoTime;
	private Date				favoriteTime;
	private Boolean				down	= true;
	private boolean				showAll;
	private List<DisclosureDTO>	list	= new ArrayList<DisclosureDTO>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public SecDTO getSec() {
		return sec;
	}

	public void setSec(SecDTO sec) {
		this.sec = sec;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUrl() {
		return url;
	}

	public String getFileType() {
		return fileType;
	}

	public Integer getFileSize() {
		return fileSize;
	}

	public Date getPubTime() {
		return pubTime;
	}

	public void setPubTime(Date pubTime) {
		this.pubTime = pubTime;
	}

	public Integer getType() {
		return type;
	}

	public Integer getBravo() {
		return bravo;
	}

	public void setBravo(Integer bravo) {
		this.bravo = bravo;
	}

	public Date getBravoTime() {
		return bravoTime;
	}

	public void setBravoTime(Date bravoTime) {
		this.bravoTime = bravoTime;
	}

	public Date getFavoriteTime() {
		return favoriteTime;
	}

	public void setFavoriteTime(Date favoriteTime) {
		this.favoriteTime = favoriteTime;
	}

	public Boolean getDown() {
		return down;
	}

	public void setDown(Boolean down) {
		this.down = down;
	}

	public boolean getShowAll() {
		return showAll;
	}

	public void setShowAll(boolean showAll) {
		this.showAll = showAll;
	}

	public List<DisclosureDTO> getList() {
		return list;
	}

}
