/*
 * A plain option under a product property, holding its own stored choose id, sort, default flag,
 * name and surcharge. ProductData.createOrderDetailPropertyData copies the id, name and surcharge
 * into order-line entries and pre-selects the option when defaultSelected equals
 * CateTableData.TRUE.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.model.data.PropertyMethodChooseData;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;

import java.math.BigDecimal;

public class ProductPropertyChooseData implements PropertyMethodChooseData
{
	private long chooseId;
	private int sort;//排序
	private int defaultSelected;//是否默认选择
	private String chooseName="";
	/**
	 * Starts at zero, so an option with no surcharge is copied into an order line as zero.
	 */
	private BigDecimal plusPrice=BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//加价
	/**
	 * Selection state for screens, separate from defaultSelected; its accessors are excluded from
	 * fastjson serialization.
	 */
	@BrilezoNotReflection
	private boolean selected=false;
	
	@Override
	public long getChooseId()
	{
		return chooseId;
	}
	public void setChooseId(long chooseId)
	{
		this.chooseId = chooseId;
	}
	public int getDefaultSelected()
	{
		return defaultSelected;
	}
	public void setDefaultSelected(int defaultSelected)
	{
		this.defaultSelected = defaultSelected;
	}

	public int getSort()
	{
		return sort;
	}
	
	public void setSort(int sort)
	{
		this.sort = sort;
	}
	
	@Override
	public String getChooseName()
	{
		return chooseName;
	}
	
	public void setChooseName(String chooseName)
	{
		this.chooseName = chooseName;
	}
	
	@Override
	public BigDecimal getPlusPrice()
	{
		return plusPrice;
	}
	
	public void setPlusPrice(BigDecimal plusPrice)
	{
		this.plusPrice = plusPrice;
	}
	
	@Override
	@JSONField(serialize = false)
	public boolean isSelected()
	{
		return selected;
	}
	@Override
	@JSONField(serialize = false)
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
}
