/*
 * Orders DoMainModel objects ascending by the relative change of current price against close
 * price. For example, close 10 and current 11 give 0.1, which sorts after close 20 and current 21
 * at 0.05.
 */
package com.eldera.android.mdd.help;

import com.eldera.android.mdd.model.DoMainModel;

import java.util.Comparator;

/**
 * 当前价格相对收盘价格的 跌 -涨 幅度
 */
public class ComparatorDomain implements Comparator {
    public int compare(Object object1, Object object2) {// 实现接口中的方法
        DoMainModel model1 = (DoMainModel) object1; // 强制转换
        DoMainModel model2 = (DoMainModel) object2;

        // A close of 0 gives infinity or NaN, and Float.compare places NaN after every other
        // value.
        float now1 = model1.getD_closeprice();
        float max1 = (model1.getD_currentprice() - now1);
        float max11 = max1 / now1;

        float now2 = model2.getD_closeprice();
        float max2 = (model2.getD_currentprice() - now2);
        float max22 = max2 / now2;
        return Float.compare(max11, max22);
    }

}
