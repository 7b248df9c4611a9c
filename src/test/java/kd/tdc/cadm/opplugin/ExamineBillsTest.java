/*
 * Runs the examine and exped bill operation plug-ins by class name against the sample data, then
 * checks what they print and what they store. Each test passes bill ids and name=value options to
 * PluginTest.run, then reads rows back with row and rows. A refused bill shows in the output as
 * "refused <id>: <message>". The store is reloaded before every test, so only runs inside one test
 * see each other's changes.
 */
package kd.tdc.cadm.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;

/** Examine and exped bills and their cooperation records. */
class ExamineBillsTest extends PluginTest {

    /**
     * Entity of the examine cooperation records; the exped tests use cadm_expedcooperate instead.
     */
    private static final String COOP = "cadm_examinecooperate";

    /** The interviewee option: person id to the examiners' user ids, as the form hands it on. */
    private static String interviewee() {
        // Keys are person ids as strings. Each list is wrapped in ArrayList, so what the plug-in
        // deserializes is a mutable ArrayList rather than the immutable list that List.of gives.
        Map<String, List<Long>> map = new HashMap<>();
        map.put("400", new java.util.ArrayList<>(List.of(8L, 9L)));
        map.put("401", new java.util.ArrayList<>(List.of(9L)));
        // The map is Java-serialized and Base64-encoded by SerializationUtils. PluginTest.run
        // splits only at the first '=', so any '=' padding at the end stays in the value.
        return "interviewee=" + SerializationUtils.serializeToBase64(map);
    }

    /**
     * Takes the first message in id order whose billid and scene match. The id is passed as a
     * string, but MemoryStore.query compares normalized text, so "321" matches a stored 321 as
     * well as "321". With no match, orElseThrow fails the test with NoSuchElementException.
     */
    private static String receivers(String scene, String billId) {
        return rows("msg_message", "billid", billId).stream().filter(m -> scene.equals(m.getString("scene")))
                .findFirst().orElseThrow().getString("receivers");
    }

    @Test
    void coopSubmitHandlesRecordAndUpdatesRatio() throws Exception {
        // Three records in one run: 321 is handled, 323 is refused with the status-changed
        // message, and 324 with the no-permission message.
        String out = run("web.examine.ExamCoopSubmitOp", "submit", "321,323,324");
        assertTrue(out.contains("refused 323: 当前单据状态已发生变更，请重新打开页面。"));
        assertTrue(out.contains("refused 324: 你没有当前单据的处理权限，请联系管理员。"));
        // Record 321 ends with coopstatus "2" and handler 7, and examine bill 312's ratio reads
        // "2/3".
        assertEquals("2", row(COOP, 321).getString("coopstatus"));
        assertEquals(7L, row(COOP, 321).getLong("handler"));
        assertEquals("2/3", row("cadm_examine", 312).getString("examcoopratio"));
        // The refused record 324 keeps coopstatus "1".
        assertEquals("1", row(COOP, 324).getString("coopstatus"));
    }

    @Test
    void coopUrgeRemindsHandlersOnceEveryHalfHour() throws Exception {
        // The first urge of 321 sends one cadm_startexam message to user 7.
        run("web.examine.ExamCoopUrgeOp", "urge", "321", "id=321");
        assertEquals("[7]", receivers("cadm_startexam", "321"));
        // An immediate second urge gets the wait message instead of a send.
        assertTrue(run("web.examine.ExamCoopUrgeOp", "urge", "321", "id=321").contains("再次发送还需等待"));
        assertTrue(run("web.examine.ExamCoopUrgeOp", "urge", "323", "id=323")
                .contains("refused 323: 操作失败。仅可催办考察协作状态为“待处理”的数据。"));
        // Only the first urge stored a message, so bill id 321 has exactly one row.
        assertEquals(1, rows("msg_message", "billid", "321").size());
    }

    @Test
    void rejectSendsTasksBack() throws Exception {
        // textedittitle carries the reject opinion. 311 gets a wf_rejecttask with opinion "again",
        // while 313 is refused for not being in the examine states the message names and gets no
        // task.
        String out = run("web.examine.ExamineBillRejectOp", "reject", "311,313", "textedittitle=again");
        assertTrue(out.contains("refused 313: 操作失败。仅可驳回考察状态为“待考察/考察中”的数据。"));
        assertEquals("again", rows("wf_rejecttask", "billid", 311).get(0).getString("opinion"));
        assertTrue(rows("wf_rejecttask", "billid", 313).isEmpty());
    }

    @Test
    void saveRefusesCompletedBill() throws Exception {
        // 311 is saved and listed under done, while 313 is refused.
        String out = run("web.examine.ExamineBillSaveOp", "save", "311,313");
        assertTrue(out.contains("done: [311]"));
        assertTrue(out.contains("refused 313"));
    }

    @Test
    void startCoopMakesRecordForHandlersAndTellsThem() throws Exception {
        // coopId repeats the bill id and coop_type sets the record's type. The new record gets a
        // fresh id from the store, so its message is looked up under that id, not under 311.
        run("web.examine.ExamineBillStartCoopOp", "startcoop", "311", "coop_type=1", "coopId=311");
        // get(0) takes the lowest id with cooptype "1", so this relies on no other such record
        // preceding the new one in the sample.
        DynamicObject coop = rows(COOP, "cooptype", "1").get(0);
        assertEquals(311L, coop.getLong("examinebillid"));
        assertEquals("1", coop.getString("coopstatus"));
        assertEquals("[8, 9]", receivers("cadm_startexam", String.valueOf(coop.getLong("id"))));
        // The bill's ratio reads "0/2", with the two receivers above notified.
        assertEquals("0/2", row("cadm_examine", 311).getString("examcoopratio"));
        // The same operation on 313 is refused.
        assertTrue(run("web.examine.ExamineBillStartCoopOp", "startcoop", "313", "coop_type=1", "coopId=313")
                .contains("refused 313"));
    }

    @Test
    void startExamArrangesExaminersFromPlan() throws Exception {
        // examplan=301 selects the plan whose name the bill must then show, and interviewee
        // supplies the examiners per person.
        String out = run("web.examine.ExamineBillStartOp", "start", "311,313", "examplan=301", interviewee());
        assertTrue(out.contains("refused 313"));
        DynamicObject bill = row("cadm_examine", 311);
        assertEquals("2", bill.getString("examinestatus"));
        assertEquals("Plan A", bill.getString("examplan.name"));
        // latestarrangerecord.id is a path into the referenced arrange record, and that row must
        // hold two examiner entries.
        DynamicObject arrange = row("cadm_examarrange", bill.getLong("latestarrangerecord.id"));
        assertEquals(2, arrange.getDynamicObjectCollection("examiner").size());
        assertEquals("[8, 9]", receivers("cadm_startexam", "311"));
        // The refused bill 313 keeps examinestatus "3".
        assertEquals("3", row("cadm_examine", 313).getString("examinestatus"));
    }

    @Test
    void submitCompletesBillAndEndsUnhandledCoops() throws Exception {
        // Submitting 312 sets it to "3" and leaves its cooperation records at the values checked
        // below, while 313 is refused.
        String out = run("web.examine.ExamineBillSubmitOp", "submit", "312,313");
        assertTrue(out.contains("refused 313"));
        assertEquals("3", row("cadm_examine", 312).getString("examinestatus"));
        assertEquals("3", row(COOP, 321).getString("coopstatus"));
        assertEquals("2", row(COOP, 323).getString("coopstatus"));
        assertEquals("1", row(COOP, 324).getString("coopstatus"));
        // The finish message is looked up under billid "322", not under the bill id 312.
        assertEquals("[7, 8]", receivers("cadm_finishexam", "322"));
        // Exactly one consent task is made for 312.
        assertEquals(1, rows("wf_consenttask", "billid", 312).size());
    }

    @Test
    void expedSaveKeepsStoredRatio() throws Exception {
        String out = run("web.exped.ExpedBillSaveOp", "save", "332,333");
        assertTrue(out.contains("refused 333: 当前单据状态已发生变更，请重新打开页面。"));
        // After the save, 332's ratio must still read a single space.
        assertEquals(" ", row("cadm_exped", 332).getString("expedcoopratio"));
    }

    @Test
    void expedStartCoopMakesRecordAndTellsHandlers() throws Exception {
        String out = run("web.exped.ExpedBillStartCoopOp", "startcoop", "331,333", "coop_type=1", "coopId=331");
        assertTrue(out.contains("refused 333"));
        // The record is found through expedbill.id, a path into the referenced bill that
        // MemoryStore.query resolves through DynamicObject.get.
        DynamicObject coop = rows("cadm_expedcooperate", "expedbill.id", 331).get(0);
        assertEquals("[8]", receivers("cadm_startexplore", String.valueOf(coop.getLong("id"))));
        assertEquals("0/1", row("cadm_exped", 331).getString("expedcoopratio"));
    }

    @Test
    void expedStartArrangesExaminers() throws Exception {
        // Unlike the examine start, no plan option is passed here.
        run("web.exped.ExpedBillStartOp", "start", "331,332", interviewee());
        // 331 moves to expedstatus "2". The receivers [8, 9] and [9] below are exactly the two
        // lists that the interviewee map carries.
        assertEquals("2", row("cadm_exped", 331).getString("expedstatus"));
        assertEquals("[8, 9]", receivers("cadm_startexplore", "331"));
        assertEquals("[9]", receivers("cadm_startexplore", "332"));
    }

    @Test
    void expedCoopSubmitHandlesRecordAndUpdatesRatio() throws Exception {
        // 341 moves to coopstatus "2" and exped bill 332's ratio to "2/3", as in the examine
        // counterpart.
        run("web.exped.ExpedCoopSubmitOp", "submit", "341");
        assertEquals("2", row("cadm_expedcooperate", 341).getString("coopstatus"));
        assertEquals("2/3", row("cadm_exped", 332).getString("expedcoopratio"));
    }

    @Test
    void expedCoopUrgeRemindsHandlers() throws Exception {
        // One urge of 341 notifies user 7 under scene cadm_startexplore, while 343 is refused by
        // the pending-only rule.
        run("web.exped.ExpedCoopUrgeOp", "urge", "341", "id=341");
        assertEquals("[7]", receivers("cadm_startexplore", "341"));
        assertTrue(run("web.exped.ExpedCoopUrgeOp", "urge", "343", "id=343")
                .contains("refused 343: 操作失败。仅可催办考察协作状态为“待处理”的数据。"));
    }
}
