/*
 * Holds a role's attributes in public fields, with getters and setters over them. The two pinyin
 * getters recompute their value from the name on every call. Roles sort by show order ascending,
 * then by frequency descending, then by padded pinyin of the name, ignoring case. Audit hooks
 * report a fixed label plus the role name.
 */
package auth.model;

import auth.Auditable;

import java.io.Serializable;

import util.Hanyupinyin;

public class Role implements Serializable,Comparable<Role>,Auditable{
	private static final long serialVersionUID = 1291678784176536153L;
	public String name;
	public String description;
	public String createTime;
	public String modifyTime;
	public Integer showOrder;
	public Long frequency;
	private String hanyupinyin;
	private String hanyupinyinCapital;
	public Role(){
		
	}
	public Role(String name, String description, String createTime, String modifyTime,
			Integer showOrder,Long frequency,String hanyupinyin, String hanyupinyinCapital) {
		this.name = name;
		this.description = description;
		this.createTime = createTime;
		this.modifyTime = modifyTime;
		this.showOrder = showOrder;
		this.frequency = frequency;
		this.hanyupinyin = hanyupinyin;
		this.hanyupinyinCapital = hanyupinyinCapital;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
	public Integer getShowOrder() {
		return showOrder;
	}
	public void setShowOrder(Integer showOrder) {
		this.showOrder = showOrder;
	}
	public Long getFrequency() {
		return frequency;
	}

	public void setFrequency(Long frequency) {
		this.frequency = frequency;
	}
	
	
	/**
	 * Recomputes from the current name and overwrites the stored field, so a value set through
	 * setHanyupinyin is replaced on the next call.
	 */
	public String getHanyupinyin() {
		hanyupinyin = Hanyupinyin.toHanyuPinyinWithoutPadding(name);
		return hanyupinyin;
	}
	public void setHanyupinyin(String hanyupinyin) {
		this.hanyupinyin = hanyupinyin;
	}
	/**
	 * Like getHanyupinyin, this rebuilds the capital form from name each call and discards any
	 * value set earlier.
	 */
	public String getHanyupinyinCapital() {
		hanyupinyinCapital = Hanyupinyin.toHanyuPinyinCapital(name);
		return hanyupinyinCapital;
	}
	public void setHanyupinyinCapital(String hanyupinyinCapital) {
		this.hanyupinyinCapital = hanyupinyinCapital;
	}
	@Override
	public String toString() {
		// Prints the stored pinyin fields as they stand, so they may be null or stale until the
		// getters have run; description is printed under the label message.
		return new StringBuilder("Role [createTime=").append(createTime).append(", message=").append(description)
				.append(", frequency=").append(frequency).append(", hanyupinyin=").append(hanyupinyin)
				.append(", hanyupinyinCapital=").append(hanyupinyinCapital).append(", modifyTime=")
				.append(modifyTime).append(", name=").append(name).append(", showOrder=")
				.append(showOrder).append("]").toString();
	}
	@Override
	public int compareTo(Role o) {
		// Null showOrder and frequency count as 0 and a null name counts as "". A null argument
		// returns 1, so null sorts before any role.
		if (this==o) return 0;
		if(o==null) return 1;
		int thisShoworder = showOrder==null?0:showOrder.intValue();
		int anotherShoworder = o.showOrder==null?0:o.showOrder.intValue();
		long thisFrequency = frequency==null?0:frequency.longValue();
		long anotherFrequency = o.frequency==null?0:o.frequency.longValue();
		String thisName = name==null?"":name;
		String anotherName = o.name==null?"":o.name;
		int result;
		result = Integer.signum(thisShoworder-anotherShoworder);
		// Operands are reversed so higher frequency sorts first: with this=5 and other=3, 3-5=-2
		// gives -1.
		if (result==0) result = Long.signum(anotherFrequency-thisFrequency);
		// Only reached when show order and frequency both tie.
		if (result==0) result = Hanyupinyin.toHanyuPinyinWithPadding(thisName).compareToIgnoreCase(Hanyupinyin.toHanyuPinyinWithPadding(anotherName));
		return result;
	}
	@Override
	public String getAuditName() {
		// Returns a fixed label for every role, while the description below varies with name.
		return "角色";
	}
	@Override
	public String getAuditDescription() {
		return name;
	}
}
