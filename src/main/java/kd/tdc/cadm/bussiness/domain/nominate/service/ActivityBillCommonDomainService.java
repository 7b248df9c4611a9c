package kd.tdc.cadm.bussiness.domain.nominate.service;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Rules shared by the bills of the appointment flow.
 */
public class ActivityBillCommonDomainService {

    /** The user ids in the bill's handler field (fbasedataid_id of each row, or the one user of a single field), no zeros or repeats. */
    public List<Long> getActivityHandlerIds(DynamicObject bill, String field) {
        Object value = bill.get(field);
        Stream<Long> ids = value instanceof DynamicObjectCollection
                ? ((DynamicObjectCollection) value).stream().map(row -> row.getLong("fbasedataid_id"))
                : Stream.of(bill.getLong(field));
        return ids.filter(id -> id != 0L).distinct().collect(Collectors.toList());
    }
}
