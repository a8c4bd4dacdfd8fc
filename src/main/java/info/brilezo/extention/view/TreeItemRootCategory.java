/*
 * Builds a tree root whose value is a new category with id 0 and a fixed name, acting as a single
 * virtual parent for the category tree.
 */
package info.brilezo.extention.view;

import info.brilezo.extention.model.table.ProductCategoryData;

import javafx.scene.control.TreeItem;

/**
 * @Description:产品分类类型树
 *
 * 表示类型树的节点(虚拟节点根)
 */
public class TreeItemRootCategory extends TreeItem<ProductCategoryData> {
	//产品类型数据
	public TreeItemRootCategory(){
		ProductCategoryData productCategoryData=new ProductCategoryData();
		productCategoryData.setName("菜品分类");
		productCategoryData.setId(0l);
		setValue(productCategoryData);
	}
}
