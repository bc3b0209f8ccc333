// Stand-in for the ERP's trade service TAppTranDE: the DE purchase documents a buyer (CusCorpNo_) keeps at its
// supplier's corp, the head in TranDEH and the lines in TranDEB; the mall's cart is the buyer's draft document. The
// receiver the buyer gives for a document is kept at the buyer's own corp, in TranDEBook.
package site.obvoro.stub.trade;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.CustomService;
import cn.cerc.mis.core.DataValidate;
import site.obvoro.stub.crm.CusLink;

@Component
@Scope("prototype")
public class TAppTranDE extends CustomService {
    /** The head columns modify writes from its input (the others are kept or computed). */
    private static final String[] HEAD_FIELDS = { "TBDate_", "ReceiveDate_", "Remark_" };
    /** The line columns modify writes from its input rows; OriAmount_ is computed from Num_ and OriUP_. */
    private static final String[] LINE_FIELDS = { "PartCode_", "Desc_", "Spec_", "Unit_", "Marque_", "Num_",
            "SpareNum_", "ListUP_", "GoodUP_", "OriUP_", "IsFree_", "SPNo_", "Final_", "Remark_" };

    /** Documents of the customer corp CusCorpNo_, newest first; optional Status_, AppUser_, MaxRecord_. */
    public boolean search() {
        DataRow headIn = dataIn().head();
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select TBNo_,TBDate_,CusCorpNo_,CusCode_,Status_,Process_,TOriAmount_,ReceiveDate_,Remark_,AppUser_");
        ds.add("from TranDEH where CorpNo_=?");
        ds.addParam(getCorpNo());
        if (headIn.hasValue("CusCorpNo_")) {
            ds.add("and CusCorpNo_=?");
            ds.addParam(headIn.getString("CusCorpNo_"));
        }
        if (headIn.hasValue("Status_")) {
            ds.add("and Status_=?");
            ds.addParam(headIn.getInt("Status_"));
        }
        if (headIn.hasValue("AppUser_")) {
            ds.add("and AppUser_=?");
            ds.addParam(headIn.getString("AppUser_"));
        }
        ds.add("order by TBDate_ desc,UID_ desc");
        if (headIn.getInt("MaxRecord_") > 0)
            ds.setMaximum(headIn.getInt("MaxRecord_"));
        ds.openReadonly();
        dataOut().appendDataSet(ds);
        return true;
    }

    /** Head: the document TBNo_ and the customer's CusType_ at this corp; rows: its lines by It_. */
    @DataValidate(value = "TBNo_", name = "单据编号")
    public boolean download() {
        String tbNo = dataIn().head().getString("TBNo_");
        MysqlQuery head = new MysqlQuery(this);
        head.add("select h.*,c.CusType_ from TranDEH h");
        head.add("left join cusinfo c on c.CorpNo_=h.CorpNo_ and c.VineCorp_=h.CusCorpNo_");
        head.add("where h.CorpNo_=? and h.TBNo_=?");
        head.addParam(getCorpNo());
        head.addParam(tbNo);
        head.setMaximum(1);
        head.openReadonly();
        if (head.eof()) {
            dataOut().setError(String.format("单据 %s 不存在！", tbNo));
            return false;
        }
        dataOut().head().copyValues(head.current());
        dataOut().head().setValue("CusType_", head.current().getInt("CusType_"));

        MysqlQuery body = openLines(tbNo, false);
        dataOut().appendDataSet(body);
        return true;
    }

    /**
     * Writes a draft document: head TBNo_ with TBDate_, ReceiveDate_, Remark_ (operator_ the user); the rows are
     * its lines (matched by It_: rows without It_ are added, lines missing from the rows are deleted).
     */
    @DataValidate(value = "TBNo_", name = "单据编号")
    public boolean modify() {
        DataRow headIn = dataIn().head();
        String tbNo = headIn.getString("TBNo_");
        MysqlQuery head = openHead();
        if (head == null)
            return false;
        if (head.getInt("Status_") != 0)
            return fail("单据 %s 不是草稿，不允许修改！", head);

        MysqlQuery body = openLines(tbNo, true);
        Map<Integer, DataRow> lines = new HashMap<>();
        int maxIt = 0;
        for (DataRow line : body) {
            lines.put(line.getInt("It_"), line);
            maxIt = Math.max(maxIt, line.getInt("It_"));
        }
        Map<Integer, DataRow> kept = new HashMap<>();
        for (DataRow row : dataIn()) {
            int it = row.getInt("It_");
            if (it > 0 && lines.containsKey(it) && !kept.containsKey(it)) {
                body.locate("It_", it);
            } else {
                body.append();
                body.setValue("CorpNo_", getCorpNo());
                body.setValue("TBNo_", tbNo);
                body.setValue("It_", ++maxIt);
            }
            for (String field : LINE_FIELDS) {
                if (row.exists(field))
                    body.setValue(field, row.getValue(field));
            }
            body.setValue("OriAmount_", Utils.roundTo(body.current().getDouble("Num_") * body.current().getDouble("OriUP_"), -2));
            body.post();
            kept.put(body.getInt("It_"), body.current());
        }
        body.first();
        while (!body.eof()) {
            if (kept.containsKey(body.getInt("It_")))
                body.setRecNo(body.recNo() + 1);
            else
                body.delete();
        }

        double total = 0;
        for (DataRow line : kept.values())
            total += line.getDouble("OriAmount_");
        for (String field : HEAD_FIELDS) {
            if (headIn.exists(field))
                head.setValue(field, dateOrText(headIn, field));
        }
        head.setValue("TOriAmount_", Utils.roundTo(total, -2));
        head.setValue("UpdateUser_", operator(headIn));
        head.setValue("UpdateDate_", new Datetime());
        head.post();
        return true;
    }

    /** A new draft document for the customer corp CusCorpNo_ (operator_ the user); head TBNo_ (DE + date + sequence). */
    @DataValidate(value = "CusCorpNo_", name = "客户帐套")
    public boolean append() {
        DataRow headIn = dataIn().head();
        String cusCorpNo = headIn.getString("CusCorpNo_");
        DataRow cus = CusLink.find(this, getCorpNo(), cusCorpNo);
        if (cus == null) {
            dataOut().setError(String.format("帐套 %s 不是本公司的客户，不能建立订货单！", cusCorpNo));
            return false;
        }

        FastDate today = new FastDate();
        String prefix = "DE" + today.getDate().replace("-", "");
        MysqlQuery last = new MysqlQuery(this);
        last.add("select TBNo_ from TranDEH where CorpNo_=? and TBNo_ like ?");
        last.add("order by length(TBNo_) desc,TBNo_ desc");
        last.addParam(getCorpNo());
        last.addParam(prefix + "%");
        last.setMaximum(1);
        last.openReadonly();
        int seq = last.eof() ? 1 : Utils.strToIntDef(last.getString("TBNo_").substring(prefix.length()), 0) + 1;
        String tbNo = prefix + String.format("%03d", seq);

        MysqlQuery head = new MysqlQuery(this);
        head.add("select * from TranDEH where 1=0");
        head.open();
        head.append();
        head.setValue("CorpNo_", getCorpNo());
        head.setValue("TBNo_", tbNo);
        head.setValue("TBDate_", today);
        head.setValue("CusCorpNo_", cusCorpNo);
        head.setValue("CusCode_", cus.getString("Code_"));
        head.setValue("Status_", 0);
        head.setValue("Process_", 0);
        head.setValue("TOriAmount_", 0);
        head.setValue("AppUser_", operator(headIn));
        head.setValue("AppDate_", new Datetime());
        head.post();
        dataOut().head().setValue("TBNo_", tbNo);
        return true;
    }

    /**
     * The documents of the customer corp CusCorpNo_ (Status_ -2: the valid ones, not cancelled) at a progress Process_
     * (-1 or none: any), newest first.
     */
    @DataValidate(value = "CusCorpNo_", name = "客户帐套")
    public boolean searchPhone() {
        DataRow headIn = dataIn().head();
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select TBNo_,TBDate_,CusCorpNo_,CusCode_,Status_,Process_,TOriAmount_,ReceiveDate_,Remark_");
        ds.add("from TranDEH where CorpNo_=? and CusCorpNo_=?");
        ds.addParam(getCorpNo());
        ds.addParam(headIn.getString("CusCorpNo_"));
        if (headIn.getInt("Status_") == -2)
            ds.add("and Status_>-1");
        if (headIn.hasValue("Process_") && headIn.getInt("Process_") != -1) {
            ds.add("and Process_=?");
            ds.addParam(headIn.getInt("Process_"));
        }
        ds.add("order by TBDate_ desc,UID_ desc");
        ds.openReadonly();
        dataOut().appendDataSet(ds);
        return true;
    }

    /**
     * At the buyer's own corp: the receiver (Contact_, Mobile_, Address_) it gave for the document TBNo_ it keeps
     * at a supplier; empty when it gave none.
     */
    @DataValidate(value = "TBNo_", name = "单据编号")
    public boolean getBookInfo() {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select Contact_,Mobile_,Address_ from TranDEBook where CorpNo_=? and TBNo_=?");
        ds.addParam(getCorpNo());
        ds.addParam(dataIn().head().getString("TBNo_"));
        ds.setMaximum(1);
        ds.openReadonly();
        dataOut().head().setValue("Contact_", ds.eof() ? "" : ds.getString("Contact_"));
        dataOut().head().setValue("Mobile_", ds.eof() ? "" : ds.getString("Mobile_"));
        dataOut().head().setValue("Address_", ds.eof() ? "" : ds.getString("Address_"));
        return true;
    }

    /** Fails, naming the parts, when a line of the document TBNo_ asks for more (Num_ + SpareNum_) than Stock_. */
    @DataValidate(value = "TBNo_", name = "单据编号")
    public boolean checkStock() {
        String tbNo = dataIn().head().getString("TBNo_");
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select b.PartCode_,b.Desc_,sum(b.Num_+b.SpareNum_) as Num_,coalesce(p.Stock_,0) as Stock_");
        ds.add("from TranDEB b left join PartInfo p on p.CorpNo_=b.CorpNo_ and p.Code_=b.PartCode_");
        ds.add("where b.CorpNo_=? and b.TBNo_=?");
        ds.add("group by b.PartCode_,b.Desc_,p.Stock_ having sum(b.Num_+b.SpareNum_)>coalesce(p.Stock_,0)");
        ds.add("order by b.PartCode_");
        ds.addParam(getCorpNo());
        ds.addParam(tbNo);
        ds.openReadonly();
        if (ds.eof())
            return true;
        StringBuilder msg = new StringBuilder();
        for (DataRow row : ds) {
            if (msg.length() > 0)
                msg.append("；");
            msg.append(String.format("%s %s 需要 %s，库存只有 %s", row.getString("PartCode_"), row.getString("Desc_"),
                    Utils.formatFloat("#.####", row.getDouble("Num_")), Utils.formatFloat("#.####", row.getDouble("Stock_"))));
        }
        dataOut().setError(msg.toString());
        return false;
    }

    /** Revokes the submitted document TBNo_ back to a draft, while the supplier has not received it (Process_ 0). */
    @DataValidate(value = "TBNo_", name = "单据编号")
    public boolean updateStatus0() {
        MysqlQuery head = openHead();
        if (head == null)
            return false;
        if (head.getInt("Status_") != 1)
            return fail("单据 %s 不是生效状态，不能撤销！", head);
        if (head.getInt("Process_") != 0)
            return fail("单据 %s 供应商已接收，不能撤销！", head);
        return setStatus(head, 0);
    }

    /** Submits the draft document TBNo_. */
    @DataValidate(value = "TBNo_", name = "单据编号")
    public boolean updateStatus1() {
        return changeDraft("提交", 1);
    }

    /** Cancels the draft document TBNo_. */
    @DataValidate(value = "TBNo_", name = "单据编号")
    public boolean updateStatus3() {
        return changeDraft("作废", -1);
    }

    private boolean changeDraft(String action, int status) {
        MysqlQuery head = openHead();
        if (head == null)
            return false;
        if (head.getInt("Status_") != 0)
            return fail("单据 %s 不是草稿，不能" + action + "！", head);
        return setStatus(head, status);
    }

    private MysqlQuery openHead() {
        String tbNo = dataIn().head().getString("TBNo_");
        MysqlQuery head = new MysqlQuery(this);
        head.add("select * from TranDEH where CorpNo_=? and TBNo_=?");
        head.addParam(getCorpNo());
        head.addParam(tbNo);
        head.open();
        if (head.eof()) {
            dataOut().setError(String.format("单据 %s 不存在！", tbNo));
            return null;
        }
        return head;
    }

    private boolean fail(String format, MysqlQuery head) {
        dataOut().setError(String.format(format, head.getString("TBNo_")));
        return false;
    }

    private boolean setStatus(MysqlQuery head, int status) {
        head.setValue("Status_", status);
        head.setValue("UpdateUser_", getUserCode());
        head.setValue("UpdateDate_", new Datetime());
        head.post();
        return true;
    }

    private MysqlQuery openLines(String tbNo, boolean storage) {
        MysqlQuery body = new MysqlQuery(this);
        body.add("select * from TranDEB where CorpNo_=? and TBNo_=? order by It_");
        body.addParam(getCorpNo());
        body.addParam(tbNo);
        if (storage)
            body.open();
        else
            body.openReadonly();
        return body;
    }

    private String operator(DataRow headIn) {
        return headIn.hasValue("operator_") ? headIn.getString("operator_") : getUserCode();
    }

    /** A date field as the text "yyyy-MM-dd" (null when empty), any other field as given. */
    private static Object dateOrText(DataRow headIn, String field) {
        if (!field.endsWith("Date_"))
            return headIn.getValue(field);
        String date = headIn.getFastDate(field).getDate();
        return date.isEmpty() ? null : date;
    }
}
