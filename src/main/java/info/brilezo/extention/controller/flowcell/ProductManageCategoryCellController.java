/*
 * Renders one product category in a management list as a clickable label. A category with a
 * non-null children list is treated as a parent and gets an icon. When its click flag is set, its
 * children are looked up by id in CateSerializableManager's category map, sorted, and listed as
 * child labels. Every label stores its ProductCategoryData as user data; a click passes it to
 * ProductManageSettingController.setSelectedData. A leaf category then goes on to getSelectId, and
 * a parent to getProductCategoryData. findData runs the leaf path from code.
 */
package info.brilezo.extention.controller.flowcell;

import info.brilezo.extention.controller.setting.ProductManageSettingController;
import info.brilezo.extention.core.manager.CateSerializableManager;
import info.brilezo.extention.model.table.ProductCategoryData;
import info.brilezo.javafx.cell.BrilezoFlowCellController;
import info.brilezo.javafx.core.BrilezoController;
import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.util.ArrayList;
import java.util.Collections;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;

/**
 * 商品功能管理主界面cell
 */

public class ProductManageCategoryCellController extends BrilezoController implements BrilezoFlowCellController<ProductCategoryData> {

	/** 常量 */
	// 主布局定义路径
	public static final String PANE_NAME = "flowcell/product_manage_category_flow_cell";


	// 菜品类别名
	@FXML
	private Label labelCategoryName;

	@FXML
	private ImageView imageViewParent;

	@FXML
	private VBox vboxCategoryChild;

	
	/**
	 * Style classes are added and removed on each call, so the label reflects only the current
	 * item's state.
	 */
	@Override
	public void initView(int index, ProductCategoryData item, Object... objects) {
		
		// 菜品类别名
		labelCategoryName.setText(item.getName());
		// 保存分类数据
		labelCategoryName.setUserData(item);
		// 是否设置为选中状态
		if (item.isSelected()) {
			// removeAll in the else branch drops every copy of "label-selected" left by earlier
			// calls.
			labelCategoryName.getStyleClass().add("label-selected");
		} else {
			labelCategoryName.getStyleClass().removeAll("label-selected");
		}

		// 清空css类(避免冲突)
		labelCategoryName.getStyleClass().remove("label-icon");
		// 清空图标
		labelCategoryName.setGraphic(null);

		// 为父分类时
		if (item.getChildren() != null) {
			// 设置icon
			labelCategoryName.setGraphic(new ImageView(BrilezoResourcesManager.getInstance().getDataImage("product_icon.png")));
			// 清空css类(避免冲突)
			labelCategoryName.getStyleClass().removeAll("label-icon");
		} else {// 为子菜品分类
			// 添加CSS
			labelCategoryName.getStyleClass().add("label-icon");

		}

		// 是否选择,是则进行子菜品分类显示,否则消失
		if (item.isClick()) {
			// 设置子菜品分类
			if (item.getChildren() != null) {
				// Cleared before rebuilding so child labels are not duplicated when initView runs
				// again for the same cell.
				vboxCategoryChild.getChildren().clear();
				ArrayList<ProductCategoryData> detailsDatas = new ArrayList<ProductCategoryData>();
				for (Long id : item.getChildren()) {
					// Each child id is resolved through the shared category map.
					ProductCategoryData temp = CateSerializableManager.getInstance().getCategoryDataMap().get(id);
					detailsDatas.add(temp);
				}

				// 将子分类进行排序
				Collections.sort(detailsDatas);

				// Children appear in the order defined by ProductCategoryData's natural ordering.
				for (ProductCategoryData categoryData : detailsDatas) {
					// 初始化子分类按钮
					Label label = new Label(categoryData.getName());
					// 设置子标签的子分类数据
					label.setUserData(categoryData);
					// 设置css类
					label.getStyleClass().add("label-child");
					// 是否设置为选中状态
					if (((ProductCategoryData) label.getUserData()).isSelected()) {
						// A child label is marked selected from its own data item's selected flag.
						label.getStyleClass().add("label-selected");
					} else {
						label.getStyleClass().remove("label-selected");
					}
					// 添加子分类按钮
					vboxCategoryChild.getChildren().add(label);
					// 监听子标签鼠标点击事件
					label.setOnMouseClicked(new EventHandler<Event>() {
						// Clearing the parent's selected flag changes only the data; the parent
						// label's style updates on the next initView.
						public void handle(Event event) {

							// 点击子分类时取消父分类的选中状态
							if (item.isSelected()) {// 当前为父标签
								// 设置其为false
								item.setSelected(false);
							}

							// 返回对应分类的商品数据
							BrilezoController.getController(ProductManageSettingController.class).setSelectedData((ProductCategoryData) label.getUserData());
							// After the child becomes the selected data, its id is sent on to load
							// its products.
							showDatas(((ProductCategoryData) label.getUserData()).getId());
						}
					});
				}
			}
		} else {// 不选择时 清空其子分类
			// A category whose click flag is off shows no child labels.
			vboxCategoryChild.getChildren().clear();
		}

		// 给菜品分类标签添加鼠标点击监听器
		labelCategoryName.setOnMouseClicked(new EventHandler<Event>() {

			
			// The label's user data is the item set in initView, so these calls act on the current
			// category.
			public void handle(Event event) {
				// 返回对应分类的商品数据
				BrilezoController.getController(ProductManageSettingController.class).setSelectedData((ProductCategoryData) labelCategoryName.getUserData());
				// 判断结点类型
				if (item.getChildren() == null) {// 子分类
					// 当为子分类时立刻打开菜品
					showDatas(((ProductCategoryData) labelCategoryName.getUserData()).getId());

				} else {// 为父分类

					// A parent click hands the category back to the settings controller instead of
					// loading products.
					BrilezoController.getController(ProductManageSettingController.class).getProductCategoryData((ProductCategoryData) labelCategoryName.getUserData());
				}
			}
		});
	}

	// 点击具体子分类将触发事件
	private void showDatas(long selectId) {

		// Forwards the category id to the settings controller, which loads the products for it.
		BrilezoController.getController(ProductManageSettingController.class).getSelectId(selectId);
	}

	/**
	 * 当前flowcell寻找对应数据所用方法
	 */
	public void findData(ProductCategoryData data) {
		
		// 设置选定数据
		BrilezoController.getController(ProductManageSettingController.class).setSelectedData(data);
		// 点击具体子分类将触发事件
		showDatas(data.getId());

	}

}
