/*
 * Pushes one after-sales bill (ocolmm_aftersales) down into refund bills (ocolmm_refundbill)
 * through the BOTP conversion service. It then saves the generated refund bills, submits them and
 * audits them, strictly in that order. Push only builds unsaved objects; save assigns primary
 * keys, and submit and audit act on the keys that save reports as successful. Each stage checks
 * its result and throws a KDBizException made of the service's top-level message plus every
 * detailed failure message. A failure at any stage therefore stops every later stage.
 */
package kd.occ.ocolmm.business.botp;

import java.util.ArrayList;
import java.util.List;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.botp.runtime.SourceBillReport;
import kd.bos.entity.datamodel.IRefrencedataProvider;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AftersalesToRefundbill {

    protected static Log logger = LogFactory.getLog(AftersalesToRefundbill.class);

    /**
     * billid must be the decimal primary key of the source bill. A null or non-numeric value makes
     * Long.parseLong throw NumberFormatException before anything is pushed.
     */
    public void billConvert(String billid) {

        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber("ocolmm_aftersales"); // 源单标识
        pushArgs.setTargetEntityNumber("ocolmm_refundbill"); // 目标单标识
        pushArgs.setHasRight(false); // 是否校验源单下推的目标单单据的权限
        pushArgs.setAppId(""); // 权限AppID(提供一个权限AppID，用来检查权限，以及进行源单转目标单权限校验的单据范围校验)
        pushArgs.setDefOrgId(0L); // 默认组织ID
        pushArgs.setRuleId(""); // 转换规则ID，当指定的时候，只按照这个规则来进行转换
        // The report is needed by the failure branch below, which reads each SourceBillReport's
        // fail message from getBillReports.
        pushArgs.setBuildConvReport(true); // 是否需要生成下推的报告

        Long pkvalues = Long.parseLong(billid);
        List<ListSelectedRow> selectedRows = new ArrayList<>();
        // Only this one row is added and it is identified by the bill's primary key alone, so the
        // push converts just this single source bill.
        ListSelectedRow srcBill1 = new ListSelectedRow(pkvalues);
        selectedRows.add(srcBill1);
        pushArgs.setSelectedRows(selectedRows); // 下推的单据数据包选中行主键
        ConvertOperationResult pushResult = ConvertServiceHelper.push(pushArgs); // 下推
        // On failure the exception text is "下推失败:" + overall message + the fail message of each
        // failed source report, concatenated without separators.
        if (!pushResult.isSuccess()) {
            StringBuilder billMessage = new StringBuilder("下推失败:");
            billMessage.append(pushResult.getMessage());
            for (SourceBillReport billReport : pushResult.getBillReports()) {
                if (!billReport.isSuccess()) {
                    billMessage.append(billReport.getFailMessage());
                }
            }
            throw new KDBizException(billMessage.toString());
        }
        // 下推成功之后，保存目标单据数据包到数据库
        MainEntityType targetMainType = EntityMetadataCache.getDataEntityType("ocolmm_refundbill");
        // Pushing only yields target data inside the result. loadTargetDataObjects turns it into
        // DynamicObjects shaped by the refund bill metadata. The provider fills referenced data
        // through BusinessDataReader.loadRefence, so referenced fields are loaded before the save.
        List<DynamicObject> targetBillObjs = pushResult.loadTargetDataObjects(new IRefrencedataProvider() {
            @Override
            public void fillReferenceData(Object[] objs, IDataEntityType dType) {
                BusinessDataReader.loadRefence(objs, dType);
            }
        }, targetMainType);
        OperateOption saveOption = OperateOption.create();
        // The same three variables are set for save, submit and audit, so none of the three stages
        // pauses for a warning or a user confirmation in this non-interactive call.
        saveOption.setVariableValue("ignorewarn", String.valueOf(true)); // 忽略警告
        saveOption.setVariableValue("ignoreinteraction", String.valueOf(true)); // 忽略交互
        saveOption.setVariableValue("strictvalidation", String.valueOf(true)); // 严格的校验
        // All generated refund bills are saved in one call. The later stages use getSuccessPkIds
        // from this result rather than the in-memory objects.
        OperationResult saveResult = SaveServiceHelper.saveOperate("ocolmm_refundbill",
                targetBillObjs.toArray(new DynamicObject[0]), saveOption);
        // A failed save throws before submit or audit runs. The text appends every error or
        // validation message from getAllErrorOrValidateInfo.
        if (!saveResult.isSuccess()) {
            StringBuilder errMessage = new StringBuilder("保存失败：");
            errMessage.append(saveResult.getMessage());
            for (IOperateInfo errInfo : saveResult.getAllErrorOrValidateInfo()) {
                errMessage.append(errInfo.getMessage());
            }
            throw new KDBizException(errMessage.toString());
        } else {
            // 可继续完成【提交】和【审核】操作
            OperateOption submitOption = OperateOption.create();
            submitOption.setVariableValue("ignorewarn", String.valueOf(true)); // 忽略警告
            submitOption.setVariableValue("ignoreinteraction", String.valueOf(true)); // 忽略交互
            submitOption.setVariableValue("strictvalidation", String.valueOf(true)); // 严格的校验
            // Submit acts only on the primary keys that save reported as saved.
            OperationResult submitResult = OperationServiceHelper.executeOperate("submit", "ocolmm_refundbill",
                    saveResult.getSuccessPkIds().toArray(), submitOption);
            // Throwing here means audit only ever runs after submit has succeeded.
            if (!submitResult.isSuccess()) {
                StringBuilder detailMessage = new StringBuilder("提交失败：");
                detailMessage.append(submitResult.getMessage());
                for (IOperateInfo errInfo : submitResult.getAllErrorOrValidateInfo()) {
                    detailMessage.append(errInfo.getMessage());
                }
                throw new KDBizException(detailMessage.toString());
            }
            OperateOption auditOption = OperateOption.create();
            auditOption.setVariableValue("ignorewarn", String.valueOf(true)); // 忽略警告
            auditOption.setVariableValue("ignoreinteraction", String.valueOf(true)); // 忽略交互
            auditOption.setVariableValue("strictvalidation", String.valueOf(true)); // 严格的校验
            // Audit reuses the same key list from save, so it relies on submit having succeeded
            // for exactly those bills.
            OperationResult auditResult = OperationServiceHelper.executeOperate("audit", "ocolmm_refundbill",
                    saveResult.getSuccessPkIds().toArray(), auditOption);
            // An audit failure is reported the same way, prefixed with "审核失败：".
            if (!auditResult.isSuccess()) {
                StringBuilder detailMessage = new StringBuilder("审核失败：");
                detailMessage.append(auditResult.getMessage());
                for (IOperateInfo errInfo : auditResult.getAllErrorOrValidateInfo()) {
                    detailMessage.append(errInfo.getMessage());
                }
                throw new KDBizException(detailMessage.toString());
            }
        }
    }

}
