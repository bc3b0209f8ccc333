/*
 * Fetches an upstream supplier's products for display, one batch per sales status. getPartInfoList
 * resolves the supplier's account set and checks for a link card. It then calls the local
 * getSupPartList service once per status in the order of items, trims each result to count rows,
 * and masks the price when the sets are not linked. Each batch comes back as its status key paired
 * with its rows serialized to JSON.
 */
package site.obvoro.common.crm.services;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import site.obvoro.common.crm.CrmServices;
import site.obvoro.common.crm.CrmTools;
import site.obvoro.common.crm.entity.MySupCorpInfo;
import site.obvoro.common.scm.bo.SupNotFindException;

/**
 * 读取上游供应商的商品清单，按销售状态分组
 */
@Component
public class SupPartInfoAgent {
    /** 销售状态：98 置顶推荐，99 促销（sales_），-2 停售不上架 */
    public static final Map<String, String> items;

    static {
        // LinkedHashMap keeps insertion order, so batches come out as 98, then 1 to 4, then 99;
        // the map is then wrapped read-only.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("98", "推荐");
        map.put("1", "新品");
        map.put("2", "热销");
        map.put("3", "特价");
        map.put("4", "经典");
        map.put("99", "促销");
        map.put("-2", "停售");
        items = Collections.unmodifiableMap(map);
    }

    /**
     * Pairs a status key with the JSON text of that status's rows.
     */
    public static class PartInfo {
        private final String item;
        private final String dataSet;

        public PartInfo(String item, String dataSet) {
            this.item = item;
            this.dataSet = dataSet;
        }

        public String getItem() {
            return item;
        }

        public String dataSet() {
            return dataSet;
        }
    }

    /** 每个上架的销售状态取前 count 个商品；供应商未发互联卡时单价 GoodUP_ 为"未授权" */
    public List<PartInfo> getPartInfoList(IHandle handle, String supCode, int cusType, int count)
            throws DataValidateException, SupNotFindException {
        String supCorpNo = MySupCorpInfo.getSupCorpNo(handle, handle.getCorpNo(), supCode);
        // Any non-empty card number counts as linked.
        boolean linked = !"".equals(CrmTools.getLinkCard(handle, supCorpNo, handle.getCorpNo()));
        List<PartInfo> result = new ArrayList<>();
        for (String item : items.keySet()) {
            // Status -2 is never fetched, so the result holds six entries against seven in items.
            if ("-2".equals(item))
                continue;
            // Each status gets a fresh request row, so a flag set for one status never carries
            // over into the next call.
            DataRow headIn = DataRow.of("SupCode_", supCode, "CusType_", cusType, "Classify_", 1);
            // Status 99 and status 98 are selected by their own flags, and the others by
            // SalesStatus_; item 3, for example, sends SalesStatus_=3.
            if ("99".equals(item))
                headIn.setValue("sales_", 1);
            else if ("98".equals(item))
                headIn.setValue("PartViewTop_", true);
            else
                headIn.setValue("SalesStatus_", item);
            ServiceSign svr = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(handle, headIn);
            // A failed call aborts the whole list, and batches already built are dropped.
            if (svr.isFail())
                throw new DataValidateException(svr.message());
            DataSet dataOut = svr.dataOut();
            DataSet dataSet = new DataSet();
            for (DataRow row : dataOut) {
                // Copies at most count rows: with count 4 and 10 returned rows the first 4 are
                // kept, and a count of 0 or less gives an empty batch.
                if (dataSet.size() >= count)
                    break;
                dataSet.append();
                dataSet.current().copyValues(row);
                // Overwrites the price on the copied current row only, leaving dataOut unchanged.
                if (!linked)
                    dataSet.setValue("GoodUP_", "未授权");
            }
            result.add(new PartInfo(item, dataSet.json()));
        }
        return result;
    }
}
