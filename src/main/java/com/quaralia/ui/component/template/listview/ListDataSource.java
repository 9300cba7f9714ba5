package com.quaralia.ui.component.template.listview;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * listView加载界面的数据源，默认使用{@link DefaultListDataSource}，采用通用的数据加载方法。
 */
public interface ListDataSource {
    /**
     * 获取加载成功的数据列表
     */
    List getItems();

    /**
     * 设置当前页的页码
     */
    void setPageIndex(int pageIndex);

    /**
     * 获取当前的列表页码
     */
    int getPageIndex();

    /**
     * 每一页的数据多少条，默认为20
     */
    int getPageSize();

    /**
     * 设置搜索关键词
     */
    void setKeyword(String keyword);

    /**
     * 获取搜索关键词，创建请求时使用
     */
    String getKeyword();

    /**
     * 根据当前的页码和条目，加载指定类型的数据
     *
     * @param request
     *         配置好请求地址、参数等数据的请求对象
     * @param type
     *         接口传回的数据的类型
     * @param showProgress
     *         是否显示加载框
     */
    void requestData(Call<ResponseBody> request, Type type, boolean showProgress);

    /**
     * 保存加载后的数据条目
     */
    void appendItems(List newItems);

    /**
     * 直接设置数据条目（本地数据）
     */
    void setData(List items);
}
