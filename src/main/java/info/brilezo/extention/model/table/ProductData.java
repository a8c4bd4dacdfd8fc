/*
 * Models one sellable product row with defaulted pricing, discount, stock and display fields, and
 * turns its option and package setup into ready-made order-detail objects.
 * createOrderDetailPropertyData flattens each property's choice list into OrderDetailPropertyData
 * entries keyed by choose id, plus a list of default picks. createOrderDetailPackage then builds
 * one OrderDetailData per package detail by looking up each component product through
 * CateSerializableManager and copying that component's default picks, so each component must have
 * run createOrderDetailPropertyData first. syncProduct overwrites stored fields from a fresh copy,
 * getRealPrice derives a net price, and compareTo orders products by sort, then creation time,
 * then id.
 */
package info.brilezo.extention.model.table;

import com.alibaba.fastjson.annotation.JSONField;

import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.CateTableData;
import info.brilezo.frame.reflection.BrilezoClassParser;
import info.brilezo.frame.reflection.BrilezoClassReflection;
import info.brilezo.frame.reflection.BrilezoNotReflection;
import info.brilezo.frame.utils.BrilezoUtilsBigDecimal;
import info.brilezo.frame.utils.BrilezoUtilsDateTime;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductData extends CateTableData implements Comparable<ProductData>
{
	/**
	 * Allowed values for status; a new instance starts as STATUS_ONSELL.
	 */
	@BrilezoNotReflection
	public static final int STATUS_ONSELL=1;//在售
	@BrilezoNotReflection
	public static final int STATUS_SELLOUT=2;//售完
	@BrilezoNotReflection
	public static final int STATUS_UNSHELVE=3;//下架
	@BrilezoNotReflection
	public static final BrilezoClassReflection reflection=BrilezoClassParser.getClassReflection(ProductData.class);
	private long categoryId;//分类id
	private long productMakeId;//制作区域id
	private int type=1;//商品类型 1实物商品 2拓展商品（优惠券、充值等）
	private int makeType=1;//制作类型 1店内 2外部 3半成品 4外卖
	private int packageType=1;//打包服务类型 1设备服务 2人工服务 3使用打包盒 0不是打包
	private int status=STATUS_ONSELL;//商品状态 1在售（供销） 2售完（停售） 3下架（停售）
	private int star=1;//产品星级
	private int recommendType=1;//商品推荐类型
	private int isSelfGift=1;//是否允许赠送赠品：1是
	private int isOrderDiscount=1;//是否允许享受整单折扣：1是
	private int isSelfDiscount=1;//是否单品折扣：1是
	private int isSuperposedDiscount=1;//是否允许同时享受整单和单品折扣
	private int isPackage;//是否是打包产品，即套餐产品 1是
	private int sort;//排序
	private int isStock=0;//是否限量
	private int stockNum;//库存
	private int saleNum;//已售数量
	private String name;//名称
	private String unit;//单位
	private String thumbnail;//封面图
	private String code="";//编码
	private String introduce;//产品简介,简短
	private String description;//产品说明,详细
	private String pyCode;//拼音码
	private String weightUnit="";//产品重量单位（g,kg等）
	private String barCode="";//条形码
	private String introduction="";//商品介绍
	private String shelfLife="";//保质期
	private BigDecimal basePrice=BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//基础销售价格
	/**
	 * Multiplier applied to basePrice in getRealPrice, so the default of 1 leaves the price
	 * unchanged.
	 */
	private BigDecimal baseDiscount=BrilezoUtilsBigDecimal.getBigDecimal("1");//默认折扣折率，无折扣产品传1
	private BigDecimal baseCoupon=BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//默认优惠金额，无优惠传0
	private BigDecimal cost=BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//成本
	private BigDecimal point=BrilezoUtilsBigDecimal.BIG_DECIMAL_ZERO;//奖励积分数，会员成功购买此商品后的奖励积分数量
	private BigDecimal weightPer=BrilezoUtilsBigDecimal.getBigDecimal("0.000");//重量系数，kg
	private List<String> priceList;//多价格展示
	private List<String> moduleList;//该商品可以划到的模块列表
	/**
	 * Stays null until set; createOrderDetailPropertyData then produces no option entries and an
	 * empty default list.
	 */
	private List<ProductPropertyData> properties=null;//商品属性 可选 比如大、中、小，加辣不加辣等
	/**
	 * Read by createOrderDetailPackage only when isPackage equals TRUE; each group's detail list
	 * is iterated without a null check, so every group must carry a non-null list.
	 */
	private List<PackageGroupData> groupList;//套餐分组列表
	private List<ProductOfferTimeData> offerTime;//商品供应时间段
	/**
	 * Built by createOrderDetailPropertyData and keyed by choose id; null until that first call,
	 * and each later call replaces it.
	 */
	@BrilezoNotReflection
	private HashMap<Long,OrderDetailPropertyData> orderDetailPropertyDataMap;
	@BrilezoNotReflection
	private List<OrderDetailPropertyData> defaultOrderDetailPropertyDatas;//默认选择的属性值列表
	/**
	 * Filled by createOrderDetailPackage and keyed by the package detail id, not by the component
	 * product id.
	 */
	@BrilezoNotReflection
	private HashMap<Long,OrderDetailData> packageOrderDetailMap=null;//套餐关联商品生成的订单详情列表
	@BrilezoNotReflection
	private ArrayList<OrderDetailData> defaultPackageOrderDetails=null;//默认选择的套餐关联商品生成的订单详情列表 用于前端默认选择显示
	
	
	
	
	/**
	 * Not copied by syncProduct; set only through setCategoryData.
	 */
	@BrilezoNotReflection
	private ProductCategoryData categoryData=null;
	/**
	 * Keyed by package group id and holding only groups whose type is 1, with lines in the order
	 * their details appear.
	 */
	@BrilezoNotReflection
	private HashMap<Long,ArrayList<OrderDetailData>> defaultPackageOrderDetailsMap=null;//默认选择的套餐关联商品生成的订单详情列表，按组存储

	public ProductData()
	{
		super(reflection);
	}

	public long getCategoryId()
	{
		return categoryId;
	}
	public void setCategoryId(long categoryId)
	{
		this.categoryId = categoryId;
	}
	public String getWeightUnit()
	{
		return weightUnit;
	}
	public void setWeightUnit(String weightUnit)
	{
		this.weightUnit = weightUnit;
	}
	public String getBarCode()
	{
		return barCode;
	}
	public void setBarCode(String barCode)
	{
		this.barCode = barCode;
	}
	public long getProductMakeId()
	{
		return productMakeId;
	}
	public void setProductMakeId(long productMakeId)
	{
		this.productMakeId = productMakeId;
	}
	public int getType()
	{
		return type;
	}
	public void setType(int type)
	{
		this.type = type;
	}
	public int getMakeType()
	{
		return makeType;
	}
	public void setMakeType(int makeType)
	{
		this.makeType = makeType;
	}
	public int getPackageType()
	{
		return packageType;
	}
	public void setPackageType(int packageType)
	{
		this.packageType = packageType;
	}
	public int getStatus()
	{
		return status;
	}
	public void setStatus(int status)
	{
		this.status = status;
	}
	public int getStar()
	{
		return star;
	}
	public void setStar(int star)
	{
		this.star = star;
	}
	public int getRecommendType()
	{
		return recommendType;
	}
	public void setRecommendType(int recommendType)
	{
		this.recommendType = recommendType;
	}
	
	public int getIsSelfGift()
	{
		return isSelfGift;
	}
	public void setIsSelfGift(int isSelfGift)
	{
		this.isSelfGift = isSelfGift;
	}
	public int getIsOrderDiscount()
	{
		return isOrderDiscount;
	}
	public void setIsOrderDiscount(int isOrderDiscount)
	{
		this.isOrderDiscount = isOrderDiscount;
	}
	public int getIsSelfDiscount()
	{
		return isSelfDiscount;
	}
	public void setIsSelfDiscount(int isSelfDiscount)
	{
		this.isSelfDiscount = isSelfDiscount;
	}
	
	public int getIsSuperposedDiscount()
	{
		return isSuperposedDiscount;
	}
	public void setIsSuperposedDiscount(int isSuperposedDiscount)
	{
		this.isSuperposedDiscount = isSuperposedDiscount;
	}
	public int getIsPackage()
	{
		return isPackage;
	}
	public void setIsPackage(int isPackage)
	{
		this.isPackage = isPackage;
	}
	public int getSort()
	{
		return sort;
	}
	public void setSort(int sort)
	{
		this.sort = sort;
	}
	public void setPoint(BigDecimal point)
	{
		this.point = point;
	}
	public BigDecimal getPoint()
	{
		return point;
	}
	
	public BigDecimal getWeightPer()
	{
		return weightPer;
	}
	public void setWeightPer(BigDecimal weightPer)
	{
		this.weightPer = weightPer;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getUnit()
	{
		return unit;
	}
	public void setUnit(String unit)
	{
		this.unit = unit;
	}
	public String getThumbnail()
	{
		return thumbnail;
	}
	public void setThumbnail(String thumbnail)
	{
		this.thumbnail = thumbnail;
	}
	public String getCode()
	{
		return code;
	}
	public void setCode(String code)
	{
		this.code = code;
	}
	public String getIntroduce()
	{
		return introduce;
	}
	public void setIntroduce(String introduce)
	{
		this.introduce = introduce;
	}
	public String getDescription()
	{
		return description;
	}
	public void setDescription(String description)
	{
		this.description = description;
	}
	public String getPyCode()
	{
		return pyCode;
	}
	
	public void setPyCode(String pyCode)
	{
		this.pyCode = pyCode;
	}
	
	public BigDecimal getBasePrice()
	{
		return basePrice;
	}
	public void setBasePrice(BigDecimal basePrice)
	{
		this.basePrice = basePrice;
	}
	public BigDecimal getBaseDiscount()
	{
		return baseDiscount;
	}
	public void setBaseDiscount(BigDecimal baseDiscount)
	{
		this.baseDiscount = baseDiscount;
	}
	public BigDecimal getBaseCoupon()
	{
		return baseCoupon;
	}
	public void setBaseCoupon(BigDecimal baseCoupon)
	{
		this.baseCoupon = baseCoupon;
	}
	public BigDecimal getCost()
	{
		return cost;
	}
	public void setCost(BigDecimal cost)
	{
		this.cost = cost;
	}
	public List<String> getPriceList()
	{
		return priceList;
	}
	public void setPriceList(List<String> priceList)
	{
		this.priceList = priceList;
	}
	public List<String> getModuleList()
	{
		return moduleList;
	}
	public void setModuleList(List<String> moduleList)
	{
		this.moduleList = moduleList;
	}
	public List<ProductPropertyData> getProperties()
	{
		return properties;
	}

	public void setProperties(List<ProductPropertyData> properties)
	{
		this.properties = properties;
	}
	
	public List<PackageGroupData> getGroupList()
	{
		return groupList;
	}

	public void setGroupList(List<PackageGroupData> groupList)
	{
		this.groupList = groupList;
	}

	public List<ProductOfferTimeData> getOfferTime()
	{
		return offerTime;
	}

	public void setOfferTime(List<ProductOfferTimeData> offerTime)
	{
		this.offerTime = offerTime;
	}

	public String getIntroduction()
	{
		return introduction;
	}

	public void setIntroduction(String introduction)
	{
		this.introduction = introduction;
	}

	public String getShelfLife()
	{
		return shelfLife;
	}

	public void setShelfLife(String shelfLife)
	{
		this.shelfLife = shelfLife;
	}
	
	/**
	 * Rebuilds both the choose-id map and the default list from scratch on each call, so later
	 * edits to properties show up only after calling it again. A choice id that appears under two
	 * properties keeps only the later entry in the map, while the default list can hold both.
	 * Properties with a null choice list are skipped.
	 */
	@JSONField(serialize = false)
	public void createOrderDetailPropertyData()
	{
		//创建商品可选属性值实例
		orderDetailPropertyDataMap=new HashMap<>();
		defaultOrderDetailPropertyDatas=new ArrayList<>();
		if (properties!=null)
		{
			OrderDetailPropertyData orderDetailPropertyData;
			for (ProductPropertyData propertyData:properties)
			{
				if (propertyData.getChooseList()!=null)
				{
					for (ProductPropertyChooseData propertyChooseData:propertyData.getChooseList())
					{
						// Each entry combines the choice's id, name and surcharge with its owning
						// property's id, name and type, so an order line needs no lookup back to
						// the property.
						orderDetailPropertyData=new OrderDetailPropertyData();
						orderDetailPropertyData.setPlusPrice(propertyChooseData.getPlusPrice());
						orderDetailPropertyData.setChooseName(propertyChooseData.getChooseName());
						orderDetailPropertyData.setChooseId(propertyChooseData.getChooseId());
						orderDetailPropertyData.setPropertyId(propertyData.getPropertyId());
						orderDetailPropertyData.setPropertyName(propertyData.getPropertyName());
						orderDetailPropertyData.setType(propertyData.getType());
						orderDetailPropertyDataMap.put(propertyChooseData.getChooseId(),orderDetailPropertyData);
						// Only choices whose defaultSelected equals CateTableData.TRUE are
						// pre-selected; the same object is shared between the map and the default
						// list.
						if (propertyChooseData.getDefaultSelected()==CateTableData.TRUE)
						{
							defaultOrderDetailPropertyDatas.add(orderDetailPropertyData);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Resets both package maps on every call and leaves them empty unless isPackage equals TRUE
	 * and groupList is set. Component products come from the CateSerializableManager singleton by
	 * product id, and details whose product is not found there are skipped. Each component
	 * contributes its default property list, which is non-null only after that component's own
	 * createOrderDetailPropertyData has run.
	 */
	@JSONField(serialize = false)
	public void createOrderDetailPackage()
	{
		packageOrderDetailMap=new HashMap<Long,OrderDetailData>();
		defaultPackageOrderDetailsMap=new HashMap<Long,ArrayList<OrderDetailData>>();
		ProductData productDataTemp=null;
		if (isPackage==TRUE && groupList!=null)
		{
			OrderDetailData orderDetailDataTemp;
			for (PackageGroupData groupData:groupList)
			{
				for (PackageDetailData chooseData:groupData.getDetailList())
				{
					productDataTemp=CateSerializableManager.getInstance().findProductData(chooseData.getProductId());
					if (productDataTemp!=null)
					{
						orderDetailDataTemp=new OrderDetailData();
						// Copies the component's default picks onto the line before the price
						// calculations below; addAll needs that list to be non-null.
						orderDetailDataTemp.getPropertyDataList().addAll(productDataTemp.getDefaultOrderDetailPropertyDatas());
						orderDetailDataTemp.setChooseId(chooseData.getId());
						// Module and price-type keys are fixed for every package line built here.
						orderDetailDataTemp.setModuleKey("eatIn");
						orderDetailDataTemp.setPriceTypeKey("general");
						orderDetailDataTemp.setProductType(productDataTemp.getType());
						orderDetailDataTemp.setProductId(productDataTemp.getId());
						orderDetailDataTemp.setCategoryId(productDataTemp.getCategoryId());
						orderDetailDataTemp.setProductMakeId(productDataTemp.getProductMakeId());
						orderDetailDataTemp.setProductName(productDataTemp.getName());
						orderDetailDataTemp.setProductCode(productDataTemp.getCode());
						orderDetailDataTemp.setMakeType(productDataTemp.getMakeType());
						orderDetailDataTemp.setIsPackage(productDataTemp.getIsPackage());
						orderDetailDataTemp.setPoint(productDataTemp.getPoint());
						orderDetailDataTemp.setCount(chooseData.getCount());
						orderDetailDataTemp.setUnit(productDataTemp.getUnit());
						
						orderDetailDataTemp.setRecommendType(productDataTemp.getRecommendType());
						orderDetailDataTemp.setStar(productDataTemp.getStar());
						orderDetailDataTemp.setCost(productDataTemp.getCost());
						orderDetailDataTemp.setBasePrice(productDataTemp.getBasePrice());
						orderDetailDataTemp.setBaseDiscount(productDataTemp.getBaseDiscount());
						orderDetailDataTemp.setBaseCoupon(productDataTemp.getBaseCoupon());
						// Called only after the property list and the price fields above are
						// filled in.
						orderDetailDataTemp.setPropertyPrice(orderDetailDataTemp.calculatePropertyPrice());
						
						orderDetailDataTemp.setMethodPrice(orderDetailDataTemp.calculateMethodPrice());
						
						orderDetailDataTemp.setCouponType(1);
						orderDetailDataTemp.setDiscountType(1);
						orderDetailDataTemp.setOrderMethod(3);
						
						orderDetailDataTemp.setDeliverCount(0);
						orderDetailDataTemp.setApplyCancelCount(0);
						orderDetailDataTemp.setCancelCount(0);
						orderDetailDataTemp.setRemindCount(0);
						// Takes the current time when the package lines are built, so each rebuild
						// refreshes it.
						orderDetailDataTemp.setRemindLastTime(BrilezoUtilsDateTime.getCurrentTimestamp());
						orderDetailDataTemp.setStatus(4);
						
						//关联套餐id
						orderDetailDataTemp.setPackageId(getId());
						
						orderDetailDataTemp.setTrueAmount();
						// Keyed by detail id, so two details sharing an id leave only the last
						// line in the map.
						packageOrderDetailMap.put(chooseData.getId(), orderDetailDataTemp);
						// Type 1 groups also go into defaultPackageOrderDetailsMap as pre-selected
						// lines; lines of every other group stay only in packageOrderDetailMap,
						// carrying their min and max limits.
						if (groupData.getType()==1)
						{
							//默认选择 记录套餐详情产品选择数量
							orderDetailDataTemp.setPackageDetailCount(chooseData.getCount());
							// Creates the group's list on first use and appends afterwards,
							// keeping detail order within the group.
							if (defaultPackageOrderDetailsMap.containsKey(groupData.getId()))
							{
								defaultPackageOrderDetailsMap.get(groupData.getId()).add(orderDetailDataTemp);
							}
							else
							{
								ArrayList<OrderDetailData> selectePackageOrderDetails=new ArrayList<>();
								selectePackageOrderDetails.add(orderDetailDataTemp);
								defaultPackageOrderDetailsMap.put(groupData.getId(), selectePackageOrderDetails);
							}
						}
						else
						{
							//用户重新选择
							orderDetailDataTemp.setPackageReSelect(chooseData.getMax()>1);
							//可选多份时，数量按最小选择数放大
							orderDetailDataTemp.setCount(chooseData.getMax()>1?(chooseData.getCount()*chooseData.getMin()):chooseData.getCount());
							//记录最大数量
							orderDetailDataTemp.setMax(chooseData.getMax());
							// Example: with count 2, min 3 and max 5 the line count above becomes
							// 6 and packageReSelect is true, while packageDetailCount below keeps
							// 2; with max 1 the count stays 2 and packageReSelect is false.
							orderDetailDataTemp.setMin(chooseData.getMin());
							//记录套餐详情产品选择数量
							orderDetailDataTemp.setPackageDetailCount(chooseData.getCount());
						}
					}
				}
			}
		}
	}

	/**
	 * Null until createOrderDetailPropertyData runs; createOrderDetailPackage on a package product
	 * reads this list from each component.
	 */
	@JSONField(serialize = false)
	public List<OrderDetailPropertyData> getDefaultOrderDetailPropertyDatas()
	{
		return defaultOrderDetailPropertyDatas;
	}

	@JSONField(serialize = false)
	public ArrayList<OrderDetailData> getDefaultPackageOrderDetails()
	{
		return defaultPackageOrderDetails;
	}
	
	/**
	 * Looks up a choice built by createOrderDetailPropertyData and returns null for an unknown id;
	 * the map itself is null before that method has run.
	 */
	@JSONField(serialize = false)
	public OrderDetailPropertyData findOrderDetailPropertyData(long id)
	{
		return this.orderDetailPropertyDataMap.get(id);
	}

	/**
	 * Null until createOrderDetailPackage runs, and empty afterwards for products that are not
	 * packages.
	 */
	@JSONField(serialize = false)
	public HashMap<Long, ArrayList<OrderDetailData>> getDefaultPackageOrderDetailsMap()
	{
		return defaultPackageOrderDetailsMap;
	}
	
	@JSONField(serialize = false)
	public HashMap<Long, OrderDetailData> getPackageOrderDetailMap()
	{
		return packageOrderDetailMap;
	}

	public int getIsStock()
	{
		return isStock;
	}

	public void setIsStock(int isStock)
	{
		this.isStock = isStock;
	}

	public int getStockNum()
	{
		return stockNum;
	}

	public void setStockNum(int stockNum)
	{
		this.stockNum = stockNum;
	}

	public int getSaleNum()
	{
		return saleNum;
	}

	public void setSaleNum(int saleNum)
	{
		this.saleNum = saleNum;
	}

	@JSONField(serialize = false)
	public void setCategoryData(ProductCategoryData categoryData)
	{
		this.categoryData = categoryData;
	}
	
	@JSONField(serialize = false)
	public ProductCategoryData getCategoryData()
	{
		return categoryData;
	}

	/**
	 * Copies fields from another record into this one; properties and groupList are shared by
	 * reference rather than copied. weightUnit, priceList, moduleList, offerTime, categoryData and
	 * the derived order-detail maps keep their old values, so the create methods must be called
	 * again for changed options or groups to appear. Always returns true.
	 */
	@JSONField(serialize = false)
	public boolean syncProduct(ProductData productData)
	{
		setCategoryId(productData.getCategoryId());
		setProductMakeId(productData.getProductMakeId());
		setBarCode(productData.getBarCode());
		setSort(productData.getSort());
		setType(productData.getType());
		setMakeType(productData.getMakeType());
		setIsPackage(productData.getIsPackage());
		setPackageType(productData.getPackageType());
		setStatus(productData.getStatus());
		setStar(productData.getStar());
		setRecommendType(productData.getRecommendType());
		//同步设置
		setIsSelfGift(productData.getIsSelfGift());
		setIsOrderDiscount(productData.getIsOrderDiscount());
		setIsSelfDiscount(productData.getIsSelfDiscount());
		setIsSuperposedDiscount(productData.getIsSuperposedDiscount());
		setName(productData.getName());
		setBasePrice(productData.getBasePrice());
		setUnit(productData.getUnit());
		setThumbnail(productData.getThumbnail());
		setBaseDiscount(productData.getBaseDiscount());
		setBaseCoupon(productData.getBaseCoupon());
		setCost(productData.getCost());
		setCode(productData.getCode());
		setIntroduce(productData.getIntroduce());
		setDescription(productData.getDescription());
		setPyCode(productData.getPyCode());
		setPoint(productData.getPoint());
		setProperties(productData.getProperties());
		setGroupList(productData.getGroupList());
		//设置商品介绍和保质期
		setIntroduction(productData.getIntroduction());
		setShelfLife(productData.getShelfLife());
		//设置同步库存
		setIsStock(productData.getIsStock());
		setStockNum(productData.getStockNum());
		//设置销售数量
		setSaleNum(productData.getSaleNum());
		setWeightPer(productData.getWeightPer());
		return true;
	}
	
	/**
	 * Net price is basePrice times baseDiscount minus baseCoupon, then passed to
	 * bigDecimalFloor_2; for example 12.50 × 0.85 − 1.00 gives 9.625 before that step.
	 */
	public static BigDecimal getRealPrice(ProductData productData)
	{
		return BrilezoUtilsBigDecimal.bigDecimalFloor_2(productData.getBasePrice().multiply(productData.getBaseDiscount()).subtract(productData.getBaseCoupon()));
	}
	
	//排序方法 由小到大
	@Override
	public int compareTo(ProductData another)
	{
		// Sorts ascending by sort; only when both sort values are 0 does the older createTime come
		// first, with equal times falling back to the smaller id. A product with sort 0 against
		// one with sort 5 takes the last branch: 5 − 0 = 5 is positive, so the zero-sort product
		// comes first.
		if (another==this)
		{
			return 0;
		}
		else if (another.getSort()==0 && getSort()==0)
		{
			// A positive difference means another was created later, so this one sorts first.
			long createTime=another.getCreateTime().getTime()-getCreateTime().getTime();
			if (createTime>0)
			{
				return -1;
			}
			else if (createTime==0)
			{
				// Ids are compared the same way, so the smaller id sorts first.
				long id=another.getId()-getId();
				if (id>0l)
				{
					return -1;
				}
				else
				{
					return 1;
				}
			}
			else
			{
				return 1;
			}
		}
		else
		{
			// Equal non-zero sort values compare equal.
			long index=another.getSort()-getSort();
			// Example: this sort 3 against another sort 7 gives 4, so this returns -1 and comes
			// first.
			if (index<0)
			{
				return 1;
			}
			else if (index==0)
			{
				return 0;
			}
			else
			{
				return -1;
			}
		}
	}
}
