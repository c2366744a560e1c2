// Platform stand-in: id generation, increasing ids.
package kd.bos.orm;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.metadata.EntityType;

public class ORM {
    private static final AtomicLong SEQ = new AtomicLong(100000L);

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return SEQ.incrementAndGet();
    }

    public long genLongId(EntityType type) {
        return SEQ.incrementAndGet();
    }
}
