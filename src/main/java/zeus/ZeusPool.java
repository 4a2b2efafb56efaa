/*
 * Keeps a process-wide pool of Zeus instances wrapped in ZeusHolder objects and capped by
 * maxInstances. acquire hands out an idle holder, waits while the pool is full, or creates a new
 * Zeus; release marks a holder idle and wakes waiters; closeIdle destroys the idle instances. All
 * three lock the holders list, which is also the wait/notify monitor, so each successful acquire
 * must be paired with release before waiting threads can proceed.
 */
package zeus;

import com.alibaba.wlc.common.log.Logger;
import com.alibaba.wlc.zeus.ScanResult;
import com.alibaba.wlc.zeus.ZException;
import com.alibaba.wlc.zeus.Zeus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Zeus实例池
 * 限制最大实例数，复用闲置的Zeus实例。
 */
final class ZeusPool {
    private final List<ZeusHolder> holders = new ArrayList<ZeusHolder>();
    private static ZeusPool instance = null;
    /**
     * Overwritten by every getInstance call, so the most recent caller's limit applies to the
     * shared pool.
     */
    private int maxInstances = 1;

    /**
     * 私有化构造函数
     */
    private ZeusPool() { }

    static ZeusPool getInstance(int max){
        synchronized (ZeusPool.class){
            if(instance == null){
                synchronized (ZeusPool.class){
                    instance = new ZeusPool();
                }
            }
            // Runs even when the instance already exists; lowering the limit removes no holders,
            // it only stops new ones from being created.
            instance.setMaxInstances(max);
            return instance;
        }
    }

    private void setMaxInstances(int max){
        maxInstances = max;
    }

    /**
     * 创建Zeus实例
     *
     * @return 持有新Zeus实例的Holder；创建失败时返回带错误码的Holder
     */
    private ZeusHolder createZeus() {
        ZeusHolder holder = null;

        try{
            Zeus zeus = new Zeus();
            holder = new ZeusHolder(zeus, false);
        }catch (ZException e){
            Logger.error("ZeusService", e.getMessage());
            // A failed construction still returns a holder, with a null Zeus and the error code,
            // so callers must check getErrCode.
            holder = new ZeusHolder(e.getError());
        }

        return holder;
    }

    /**
     * 申请Zeus实例。
     * 优先复用池中闲置的实例；池中实例数达到上限时等待，否则创建新实例。
     *
     * @return 可用的Zeus实例；等待被中断时返回null
     */
    ZeusHolder acquire() {
        ZeusHolder holder = null;

        synchronized (holders) {
            try{
                for (ZeusHolder scanner : holders) {
                    if (!scanner.isInUse()) {
                        holder = scanner;
                        holder.setInUse(true);
                        return holder;
                    }
                }

                // The while loop rechecks after every wakeup, since a wakeup may free nothing
                // usable; a closeIdle notify shrinks the list so the loop can exit and create a
                // new instance.
                while(holders.size() >= maxInstances) {
                    Logger.debug("ZeusService", "All " + maxInstances + " instances are running, waiting...");
                    holders.wait();
                    for (ZeusHolder scanner : holders) {
                        if (!scanner.isInUse()) {
                            scanner.setInUse(true);
                            return scanner;
                        }
                    }
                }

                holder = createZeus();
                // Only a holder with a Zeus and no error joins the pool and is marked in use; an
                // error holder is returned without being added, so it takes no slot.
                if (holder != null && holder.getZeus() != null && holder.getErrCode() == ScanResult.ZErrCode.ZErrNone) {
                    holders.add(holder);
                    holder.setInUse(true);
                }
                return holder;
            }catch (InterruptedException e){
                Logger.debug("ZeusService", e.getMessage());
                // An interrupted wait returns null, which differs from an error holder; the
                // thread's interrupt status is already cleared by the time wait throws.
                return null;
            }
        }
    }

    /**
     * 释放Zeus实例
     * 将实例标记为闲置，并唤醒等待{@link #acquire()}的线程
     *
     * @param holder 准备释放的Zeus实例
     */
    void release(ZeusHolder holder) {
        synchronized (holders) {
            holder.setInUse(false);
            holders.notifyAll();
        }
    }

    /**
     * 清除池中闲置的Zeus实例
     */
    void closeIdle() {
        synchronized (holders) {
            for (Iterator<ZeusHolder> i = holders.iterator(); i.hasNext(); ) {
                ZeusHolder holder = i.next();
                if (!holder.isInUse()) {
                    i.remove();
                    // Iterator.remove lets the list shrink during the loop; the notifyAll below
                    // lets waiters create instances in the freed slots.
                    holder.getZeus().destroy();
                }
            }
            holders.notifyAll();
        }
    }

    /**
     * Zeus实例的持有类，记录占用状态和创建时的错误码
     */
    static class ZeusHolder {

        private Zeus zeus;

        private boolean inUse = false;

        private ScanResult.ZErrCode errCode = ScanResult.ZErrCode.ZErrNone;

        ZeusHolder(Zeus zeus, boolean inUse){
            this.zeus = zeus;
            this.inUse = inUse;
        }

        ZeusHolder(ScanResult.ZErrCode errCode){
            this.errCode = errCode;
        }

        public Zeus getZeus(){return zeus;}

        void setInUse(boolean inUser){
            this.inUse = inUser;
        }

        /**
         * Does nothing on an error holder, whose zeus is null.
         */
        public void setScanFlags(boolean plugin, boolean mode){
            if(zeus != null)
                zeus.configureScanMode(plugin, mode);
        }

        boolean isInUse(){ return inUse; }

        ScanResult.ZErrCode getErrCode(){return errCode;}
    }
}
