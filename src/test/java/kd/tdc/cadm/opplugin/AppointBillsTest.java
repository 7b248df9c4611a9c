/*
 * Runs the appointment, audit, brew, dismissal and nomination operation plug-ins through run and
 * checks the refusals and stored results. Each batch pairs bills that pass with one that a
 * validator refuses, so a refusal is shown not to stop the other bills. Some tests first change
 * stored rows with MemoryStore.save or MemoryStore.delete to set up their case. copyAs renumbers a
 * bill so that two bills can share one tenure.
 */
package kd.tdc.cadm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.MemoryStore;

/** Appointment, audit, brew, dismissal and nomination bills. */
class AppointBillsTest extends PluginTest {

    @Test
    void terminateEndsRunningBillsAndRefusesEndedOne() throws Exception {
        // Bill 103 is refused by AppointTerminateCommonValidator because it is not in progress.
        // Bill 107 gets nominatestatus "4", and the terminationidea and terminatorId options are
        // stored on it.
        String out = run("web.appoint.AppointTerminateCommonOp", "terminate", "107,108,103",
                "terminationidea=moved", "terminatorId=8");
        assertTrue(out.contains("refused 103: 操作失败。仅可终止任免状态为“任免中”的数据。"));
        DynamicObject bill = row("cadm_nominate", 107);
        assertEquals("4", bill.getString("nominatestatus"));
        assertEquals("moved", bill.getString("terminationidea"));
        assertEquals(8L, bill.getLong("terminater"));
        assertNull(row("cadm_nominate", 103).get("terminationidea"));
    }

    @Test
    void unSubmitPutsBillBackToWaiting() throws Exception {
        // Bill 107 goes back to appointstatus "1" and billstatus "G". The refused bill 103 keeps
        // "3".
        String out = run("web.appoint.AppointUnSubmitCommonOp", "unsubmit", "107,103");
        assertTrue(out.contains("refused 103: 操作失败。仅可撤销任免状态为“任免中”的数据。"));
        assertEquals("1", row("cadm_nominate", 107).getString("appointstatus"));
        assertEquals("G", row("cadm_nominate", 107).getString("billstatus"));
        assertEquals("3", row("cadm_nominate", 103).getString("appointstatus"));
    }

    @Test
    void auditRejectRejectsWorkflowTasksWithOpinion() throws Exception {
        // Two validators refuse here: 203 because its audit is complete, and 204 because its
        // appointment bill has ended. Only 201 gets a reject task.
        String out = run("web.appointaudit.AppointAuditRejectOp", "reject", "201,203,204", "textedittitle=redo");
        assertTrue(out.contains("refused 203: 操作失败。仅可驳回审核状态为“待审核”的数据。"));
        assertTrue(out.contains("refused 204: 操作失败。所属任免流程已结束或已终止。"));
        assertEquals(1, MemoryStore.all("wf_rejecttask").size());
        assertEquals("redo", rows("wf_rejecttask", "billid", 201).get(0).getString("opinion"));
    }

    @Test
    void auditRejectCancelledByOption() throws Exception {
        // With isopcancel=1 the operation reports "cancelled" and no reject task is written.
        assertTrue(run("web.appointaudit.AppointAuditRejectOp", "reject", "201", "isopcancel=1")
                .contains("cancelled"));
        assertTrue(MemoryStore.all("wf_rejecttask").isEmpty());
    }

    @Test
    void auditSubmitCompletesAndConsents() throws Exception {
        // Bill 203 has a complete audit, so AppointAuditSaveValidator refuses it. Bill 201 becomes
        // "2" and gets one consent task.
        String out = run("web.appointaudit.AppointAuditSubmitOp", "submit", "201,203");
        assertTrue(out.contains("refused 203"));
        assertEquals("2", row("cadm_appointaudit", 201).getString("appoauditstatus"));
        assertEquals(1, rows("wf_consenttask", "billid", 201).size());
    }

    @Test
    void brewSubmitAsksHandlersToAddNominations() throws Exception {
        // Bill 703 fails the BREWING check. Bill 701 becomes "2", two add-nomination messages are
        // sent, and the message with bizid 7011 goes to receiver 8.
        String out = run("web.brew.BrewSubmitOp", "submit", "701,703");
        assertTrue(out.contains("refused 703"));
        assertEquals("2", row("cadm_brew", 701).getString("brewstatus"));
        assertEquals(2, rows("msg_message", "scene", "cadm_addNominate").size());
        assertEquals("[8]", rows("msg_message", "bizid", "7011").get(0).getString("receivers"));
    }

    @Test
    void brewUnSubmitReopensBillAndDismissesItsMessages() throws Exception {
        // Submitting first puts 701 in BREWOVER, which BrewUnSubmitValidator requires. Bill 702 is
        // refused.
        run("web.brew.BrewSubmitOp", "submit", "701");
        String out = run("web.brew.BrewUnSubmitOp", "unsubmit", "701,702", "withdrawreason=again");
        assertTrue(out.contains("refused 702"));
        assertEquals("1", row("cadm_brew", 701).getString("brewstatus"));
        assertEquals("again", row("cadm_brew", 701).getString("withdrawreason"));
        rows("msg_message", "billid", "701").forEach(msg -> assertEquals("dismissed", msg.getString("status")));
    }

    @Test
    void dismissSaveRefusesEndedBill() throws Exception {
        // DismissSaveValidator refuses 106 because of its stored nominatestatus, and 104 is saved.
        String out = run("web.dismiss.DismissBillSaveOp", "save", "104,106");
        assertTrue(out.contains("done: [104]"));
        assertTrue(out.contains("refused 106"));
    }

    @Test
    void dismissSubmitStartsFlowWithActivityBills() throws Exception {
        // Submitting 104 sets appointstatus "2" and creates one publicity bill and one issue bill
        // for it.
        String out = run("web.dismiss.DismissBillSubmitOp", "submit", "104,106");
        assertTrue(out.contains("refused 106"));
        assertEquals("2", row("cadm_nominate", 104).getString("appointstatus"));
        assertEquals(1, rows("cadm_publicity", "nominatebill", 104).size());
        assertEquals(1, rows("cadm_appointissue", "nominatebill", 104).size());
    }

    @Test
    void dismissSubmitRefusesSecondDismissalOfSameTenure() throws Exception {
        // The copy shares the tenure of 105. Once 105 is submitted, the copy (120) is refused as a
        // repeat dismissal.
        MemoryStore.save(copyAs(row("cadm_nominate", 105), 120));
        run("web.dismiss.DismissBillSubmitOp", "submit", "105");
        assertTrue(run("web.dismiss.DismissBillSubmitOp", "submit", "120").contains("免职申请流程中，无法重复提交"));
    }

    @Test
    void beRejectSendsBillBackForResubmit() throws Exception {
        // Being rejected sets nominatestatus "2" and sends appointstatus back to "1".
        run("web.nominate.NominateBeRejectOp", "bereject", "107");
        assertEquals("2", row("cadm_nominate", 107).getString("nominatestatus"));
        assertEquals("1", row("cadm_nominate", 107).getString("appointstatus"));
    }

    @Test
    void completeEndsAppointmentOnlyForUnfinishedBills() throws Exception {
        // Only 107 is completed: its status becomes "3", a tenure for position 26 is written and
        // one message is sent. Bill 103 gets no message.
        run("web.nominate.NominateCompleteOp", "complete", "107,103");
        assertEquals("3", row("cadm_nominate", 107).getString("appointstatus"));
        assertEquals(1, rows("cadm_tenure", "position.id", 26).size());
        assertEquals(1, rows("msg_message", "bizid", "107").size());
        assertTrue(rows("msg_message", "bizid", "103").isEmpty());
    }

    @Test
    void nominateSaveRefusesEndedBill() throws Exception {
        // The message for 103 is the one BillStatusCheckValidator gives for an ended bill.
        String out = run("web.nominate.NominateSaveOp", "save", "101,103");
        assertTrue(out.contains("done: [101]"));
        assertTrue(out.contains("refused 103: 当前单据状态已发生变更，请重新打开页面。"));
    }

    @Test
    void nominateSubmitCreatesActivityBillsOfScheme() throws Exception {
        // Bill 103 is refused, so no publicity bill is made for it. Bill 101 becomes "2" with one
        // release bill.
        String out = run("web.nominate.NominateSubmitOp", "submit", "101,103");
        assertTrue(out.contains("refused 103: 操作失败。仅可提交任免状态为“待任免”的数据。"));
        assertEquals("2", row("cadm_nominate", 101).getString("appointstatus"));
        assertEquals(1, rows("cadm_appointrelease", "nominatebill", 101).size());
        assertTrue(rows("cadm_publicity", "nominatebill", 103).isEmpty());
    }

    @Test
    void nominateSubmitRefusesBillWithoutActivityScheme() throws Exception {
        // Deleting activity scheme 90 makes the submit of 101 fail, and its status stays "1".
        MemoryStore.delete("wf_activityscheme", 90);
        assertTrue(run("web.nominate.NominateSubmitOp", "submit", "101").contains("未匹配到活动方案"));
        assertEquals("1", row("cadm_nominate", 101).getString("appointstatus"));
    }

    @Test
    void nominateSubmitRefusesBillWithoutRecommendation() throws Exception {
        // Clearing the recommendation entries makes 102 fail with "请填写“提名推荐”", while 101 is
        // submitted in the same batch.
        DynamicObject bill = row("cadm_nominate", 102);
        bill.getDynamicObjectCollection("perrecommendentry").clear();
        MemoryStore.save(bill);
        String out = run("web.nominate.NominateSubmitOp", "submit", "101,102");
        assertTrue(out.contains("refused 102: 请填写“提名推荐”。"));
        assertEquals("1", row("cadm_nominate", 102).getString("appointstatus"));
    }

    /**
     * Sets both id and boid to the new id and returns the same object it was given.
     */
    private static DynamicObject copyAs(DynamicObject bill, long id) {
        bill.set("id", id);
        bill.set("boid", id);
        return bill;
    }
}
