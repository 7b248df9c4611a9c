/*
 * Runs the issue, publicity, release and review operation plug-ins and the cadre resume print
 * validator through run. Each call names the plug-in, the operation key, a comma-separated id list
 * and key=value options. The test then checks the textual report ("refused <id>: message",
 * "passed: [...]", "done: [...]", "cancelled") and the rows read back with row, rows and
 * MemoryStore. Each batch mixes passing ids with one refused id, so the counts of wf_rejecttask or
 * wf_consenttask rows equal the number of bills that passed. The last tests call the status
 * predicates and ExternalDataService.validateIdNumber directly.
 */
package kd.tdc.cadm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.MemoryStore;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.domain.issue.enums.IssueStatusEnum;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;

/** Issue, publicity, release and review bills, and the cadre resume print check. */
class ActivityBillsTest extends PluginTest {

    @Test
    void issueRejectSendsWaitingBillsBack() throws Exception {
        // Bill 522 is refused, but 521 and 523 still get reject tasks (two rows). The
        // textedittitle option becomes the task opinion.
        String out = run("web.issue.IssueBillRejectOp", "reject", "521,523,522", "textedittitle=redo");
        assertTrue(out.contains("refused 522: 操作失败。仅可驳回签发状态为“待签发”的数据。"));
        assertEquals(2, MemoryStore.all("wf_rejecttask").size());
        assertEquals("redo", rows("wf_rejecttask", "billid", 523).get(0).getString("opinion"));
        // The modifier of 522 is still null, so the refused bill was not written.
        assertNull(row("cadm_appointissue", 522).get("modifier"));
    }

    @Test
    void issueSubmitIssuesBatchWithOneNumberAndFile() throws Exception {
        // The batch parameters go in as one Base64-serialized map under the batchIssueParams
        // option.
        HashMap<String, Object> params = new HashMap<>();
        params.put("issuetype", "1");
        DynamicObject doc = new DynamicObject("appnoticedoc");
        doc.set("number", "IT-2");
        doc.set("name", "Notice");
        params.put("appnoticedoc", doc);
        String out = run("web.issue.IssueBillSubmitOp", "submit", "521,523,522",
                "batchIssueParams=" + SerializationUtils.serializeToBase64(params));
        assertTrue(out.contains("refused 522: 当前单据状态已发生变更，请重新打开页面。"));
        DynamicObject bill = row("cadm_appointissue", 521);
        assertEquals("2", bill.getString("issuestatus"));
        assertEquals("1", bill.getString("issuetype"));
        // Both passing bills, 521 and 523, get the same batch number. The issue file name is the
        // document name, a space, and that number: "Notice" gives "Notice
        // cadm_appointissue-1-00001".
        assertEquals("cadm_appointissue-1-00001", bill.getString("issuebatchnum"));
        assertEquals("Notice cadm_appointissue-1-00001", bill.getString("issuefile.name"));
        assertEquals(bill.getString("issuebatchnum"), row("cadm_appointissue", 523).getString("issuebatchnum"));
        assertEquals(1, rows("wf_consenttask", "billid", 523).size());
        // The refused bill 522 takes none of the batch values.
        assertNull(row("cadm_appointissue", 522).get("issuetype"));
    }

    @Test
    void publicityRejectResetsRejectableBills() throws Exception {
        // Bills 501, 502 and 507 pass and give three reject tasks. Bill 504, at status "4", is
        // refused, which matches canBeRejected accepting only "1" to "3".
        String out = run("web.publicity.PublicityRejectOp", "reject", "501,502,507,504", "textedittitle=no");
        assertTrue(out.contains("refused 504: 操作失败。仅可驳回公示状态为“待公示/待重新公示/待进入公示期”的数据。"));
        assertEquals("0", row("cadm_publicity", 507).getString("pubstatus"));
        assertEquals(3, MemoryStore.all("wf_rejecttask").size());
        assertEquals("4", row("cadm_publicity", 504).getString("pubstatus"));
    }

    @Test
    void publicitySubmitCompletesWithdrawnBills() throws Exception {
        // Bill 501, at status "1", is refused by PublicitySubmitValidator. Bills 502 and 503 pass,
        // and 503 moves to "5".
        String out = run("web.publicity.PublicitySubmitOp", "submit", "502,503,501");
        assertTrue(out.contains("refused 501: 操作失败。仅可提交公示状态为“待重新公示”的数据。"));
        assertEquals("5", row("cadm_publicity", 503).getString("pubstatus"));
        assertEquals(2, MemoryStore.all("wf_consenttask").size());
        assertEquals("1", row("cadm_publicity", 501).getString("pubstatus"));
    }

    @Test
    void publicityWithdrawRepublicizesWholeBatches() throws Exception {
        // Withdrawing only 504 with batch PB-1 also changes 507, so the whole batch is withdrawn.
        // Each bill gets status "2", loses its batch number and takes the reason.
        run("web.publicity.PublicityWithdrawOp", "withdraw", "504", "batchNumList=[\"PB-1\"]", "textedittitle=again");
        for (long id : new long[] {504, 507}) {
            DynamicObject bill = row("cadm_publicity", id);
            assertEquals("2", bill.getString("pubstatus"));
            assertNull(bill.get("pubbatchnum"));
            assertEquals("again", bill.getString("withdrawreason"));
        }
        // With isopcancel=1, bill 506 is refused because another bill of PB-2 is outside the
        // publicity states, and its batch number stays.
        String out = run("web.publicity.PublicityWithdrawOp", "withdraw", "506", "batchNumList=[\"PB-2\"]", "isopcancel=1");
        assertTrue(out.contains("refused 506: 操作失败。选中的公示批次下有单据状态不等于“公示中”或“进入公示期”。"));
        assertEquals("PB-2", row("cadm_publicity", 506).getString("pubbatchnum"));
    }

    @Test
    void releaseCompletesDueReleaseAndWaitsForLaterOne() throws Exception {
        // Bill 515 is completed at once (status "4") and gets a consent task. Bill 511 only gets
        // status "2" and a batch number, with no consent task.
        run("web.release.ReleaseOp", "release", "515");
        assertEquals("4", row("cadm_appointrelease", 515).getString("releasestatus"));
        assertEquals(1, rows("wf_consenttask", "billid", 515).size());
        run("web.release.ReleaseOp", "release", "511");
        DynamicObject later = row("cadm_appointrelease", 511);
        assertEquals("2", later.getString("releasestatus"));
        assertEquals("cadm_appointrelease-1-00001", later.getString("relsbatchnum"));
        assertTrue(rows("wf_consenttask", "billid", 511).isEmpty());
    }

    @Test
    void releaseRejectResetsRejectableBills() throws Exception {
        // Bill 513, at status "4", is refused because canBeRejected accepts only "1" to "3". Bill
        // 512 is reset to "0".
        String out = run("web.release.ReleaseRejectOp", "reject", "511,512,513", "textedittitle=no");
        assertTrue(out.contains("refused 513: 操作失败。仅可驳回发布状态为“待发布/待发布生效/待重新发布”的数据。"));
        assertEquals("0", row("cadm_appointrelease", 512).getString("releasestatus"));
        assertEquals(2, MemoryStore.all("wf_rejecttask").size());
        assertEquals("4", row("cadm_appointrelease", 513).getString("releasestatus"));
    }

    @Test
    void releaseWithdrawTakesBillsOutOfTheirBatch() throws Exception {
        // Only status "2" may be withdrawn (see canBeWithdraw below), so 511 at "1" is refused.
        // Bill 514 ends at release status "3" and billstatus "A", its batch number is cleared and
        // it takes the reason.
        String out = run("web.release.ReleaseWithdrawOp", "withdraw", "512,514,511", "textedittitle=late");
        assertTrue(out.contains("refused 511: 操作失败。仅可撤回发布状态为“待发布生效”的数据。"));
        DynamicObject bill = row("cadm_appointrelease", 514);
        assertEquals("3", bill.getString("releasestatus"));
        assertEquals("A", bill.getString("billstatus"));
        assertNull(bill.get("relsbatchnum"));
        assertEquals("late", bill.getString("withdrawreason"));
        assertEquals("1", row("cadm_appointrelease", 511).getString("releasestatus"));
    }

    @Test
    void reviewHelpSubmitUpdatesReviewRate() throws Exception {
        // Bill 543 is refused. After 541 is submitted, review 531 shows coopratio "1/2" and keeps
        // coopstatus "1", while review 532 shows "2".
        String out = run("web.review.ReviewHelpSubmitOp", "submit", "541,544,543");
        assertTrue(out.contains("refused 543: 当前单据状态已发生变更，请重新打开页面。"));
        assertEquals("2", row("cadm_reviewhelp", 541).getString("coopstatus"));
        assertEquals(7L, row("cadm_reviewhelp", 541).getLong("cooperater"));
        assertEquals("1/2", row("cadm_review", 531).getString("coopratio"));
        assertEquals("1", row("cadm_review", 531).getString("coopstatus"));
        assertEquals("2", row("cadm_review", 532).getString("coopstatus"));
        // The refused help bill 543 gets no deal time.
        assertNull(row("cadm_reviewhelp", 543).get("coopdealtime"));
    }

    @Test
    void reviewRejectResetsWaitingReviews() throws Exception {
        String out = run("web.review.ReviewRejectOp", "reject", "531,532,533", "textedittitle=no");
        assertTrue(out.contains("refused 533: 操作失败。仅可驳回评议状态为“待评议”的数据。"));
        assertEquals("0", row("cadm_review", 531).getString("reviewstatus"));
        assertEquals(2, MemoryStore.all("wf_rejecttask").size());
        assertEquals("2", row("cadm_review", 533).getString("reviewstatus"));
    }

    @Test
    void reviewSubmitTerminatesUnhandledHelp() throws Exception {
        // Submitting reviews 531 and 532 moves help bill 542 to "3". Help bill 543 keeps "2",
        // message 561 is dismissed, and each review gets one consent task.
        run("web.review.ReviewSubmitOp", "submit", "531,532");
        assertEquals("2", row("cadm_review", 532).getString("reviewstatus"));
        assertEquals("3", row("cadm_reviewhelp", 542).getString("coopstatus"));
        assertEquals("2", row("cadm_reviewhelp", 543).getString("coopstatus"));
        assertEquals("dismissed", row("msg_message", 561).getString("status"));
        assertEquals(2, MemoryStore.all("wf_consenttask").size());
    }

    @Test
    void resumePrintRefusesWrongIdNumberWithPersonNumber() throws Exception {
        // For the print key, the refusal message starts with the person number (P3). The formprint
        // key is checked only for the message text after that prefix.
        String out = run("validator.resume.CadreResumePrintValidator", "print", "551,552,553");
        assertTrue(out.contains("refused 553: P3: “公民身份证号”格式有误，请重新填写。"));
        assertTrue(out.contains("passed: [551, 552]"));
        assertTrue(run("validator.resume.CadreResumePrintValidator", "formprint", "553")
                .contains("refused 553: “公民身份证号”格式有误"));
    }

    @Test
    void statusesThatCanBeRejectedOrWithdrawn() {
        // Each expected string lists the digits "0" to "5" that the predicate accepts. For
        // example, "123" means 1, 2 and 3 pass and 0, 4 and 5 fail.
        assertEquals("123", accepted(PublicityStatusEnum::canBeRejected));
        assertEquals("34", accepted(PublicityStatusEnum::canBeWithdraw));
        assertEquals("123", accepted(ReleaseStatusEnum::canBeRejected));
        assertEquals("2", accepted(ReleaseStatusEnum::canBeWithdraw));
        assertEquals("1", accepted(IssueStatusEnum::canBeRejected));
        assertEquals("1", accepted(ReviewStatusEnum::canBeRejected));
    }

    @Test
    void publicityWithdrawCheckIsBatchWiseAndOnlyChecks() throws Exception {
        // Bill 501, at status "1", is refused even with an empty batch list. With isopcancel=1,
        // batch PB-1 reports "cancelled" and neither 504 nor 507 changes, so the option only runs
        // the check.
        assertTrue(run("web.publicity.PublicityWithdrawOp", "withdraw", "501", "batchNumList=[]", "isopcancel=1")
                .contains("refused 501: 操作失败。仅可撤回公示状态为“待进入公示期/公示中”的数据。"));
        assertTrue(run("web.publicity.PublicityWithdrawOp", "withdraw", "504", "batchNumList=[\"PB-1\"]", "isopcancel=1")
                .contains("cancelled"));
        assertEquals("4", row("cadm_publicity", 504).getString("pubstatus"));
        assertEquals("PB-1", row("cadm_publicity", 507).getString("pubbatchnum"));
    }

    @Test
    void issueSubmitWithoutParamsKeepsBatchNumbers() throws Exception {
        // Without batchIssueParams, bill 521 gets no batch number or file. Bill 523 keeps IB-1,
        // and its file name is "任免通知 IB-1".
        run("web.issue.IssueBillSubmitOp", "submit", "521,523");
        assertNull(row("cadm_appointissue", 521).get("issuebatchnum"));
        assertEquals("IB-1", row("cadm_appointissue", 523).getString("issuebatchnum"));
        assertEquals("任免通知 IB-1", row("cadm_appointissue", 523).getString("issuefile.name"));
        assertNull(row("cadm_appointissue", 521).get("issuefile"));
    }

    @Test
    void completeFilesDocumentOfEachActivityBatch() throws Exception {
        // Completing bill 107 files one attachment per activity bill type, in the order release,
        // publicity, issue. The attachment of bill 108 points at publicity bill 507.
        run("web.nominate.NominateCompleteOp", "complete", "107");
        assertEquals("cadm_appointrelease,cadm_publicity,cadm_appointissue", rows("cadm_nominateattach",
                "nominatebill", 107).stream().map(attach -> attach.getString("srcentity")).collect(Collectors.joining(",")));
        assertEquals(507L, rows("cadm_nominateattach", "nominatebill", 108).get(0).getLong("srcbillid"));
    }

    @Test
    void idNumberCheck() {
        // The valid 18-character value is followed by variants that change only the last
        // character, the month digits ("13") or the birth year ("2099"), and then by one that is a
        // character short. Each variant is rejected.
        assertTrue(ExternalDataService.validateIdNumber("11010519491231002X"));
        assertFalse(ExternalDataService.validateIdNumber("110105194912310021"));
        assertFalse(ExternalDataService.validateIdNumber("110105194913310021"));
        assertFalse(ExternalDataService.validateIdNumber("110105209912310029"));
        assertFalse(ExternalDataService.validateIdNumber("11010519491231002"));
    }

    /**
     * Feeds "0" to "5" through the predicate and joins the accepted values in ascending order.
     */
    private static String accepted(Predicate<String> rule) {
        return IntStream.rangeClosed(0, 5).mapToObj(String::valueOf).filter(rule).collect(Collectors.joining());
    }
}
