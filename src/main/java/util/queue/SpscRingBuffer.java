/*
 * A bounded queue for one producer thread and one consumer thread, storing elements in an array
 * whose length is a power of two, where a null slot means free. offer and poll each write the slot
 * and move their own counter with lazySet; the counters only grow and are masked to find array
 * positions. Rather than check the next slot on every offer, the producer probes a slot
 * lookAheadStep ahead and, if it is empty, treats every slot up to there as free.
 */
package util.queue;

import util.capacity.CapacityUtils;
import util.contract.SpscQueue;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SpscRingBuffer<E> extends AtomicReferenceArray<E> implements SpscQueue<E> {
    private static final Integer MAX_LOOKAHEAD_STEP = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);
    final int mask;
    /**
     * Touched only by the producer: offers below this index skip the free-slot probe.
     */
    long lookAheadLimit;
    final AtomicLong producerIndex, consumerIndex;
    final int lookAheadStep;

    public SpscRingBuffer(final int requestedCapacity) {
        super(CapacityUtils.nextPowerOfTwo(requestedCapacity));

        // With 128 slots the mask is 127, so producer index 130 lands in slot 2.
        mask = length() - 1;
        producerIndex = new AtomicLong();
        consumerIndex = new AtomicLong();

        // A quarter of the requested capacity, capped by the property default of 4096; a request
        // of 100 gives a step of 25.
        lookAheadStep = Math.min(requestedCapacity / 4, MAX_LOOKAHEAD_STEP);
    }

    int index(long index){
        return mask & (int)index;
    }

    int calcIndex(long producerIndex, int mask) {
        return (int)producerIndex & mask;
    }

    E getElement(int index){
        return get(index);
    }

    @Override
    public void clear(){
        while (true){
            E item = poll();

            // Drains through poll, so clear acts as the consumer and stops once a poll is empty
            // and the counters match.
            if (item == null && isEmpty())
                break;
        }
    }

    void setConsumerIndex(long newValue){
        consumerIndex.lazySet(newValue);
    }

    void setElement(int index, E value){
        lazySet(index, value);
    }

    void setProducerIndex(long newValue){
        producerIndex.lazySet(newValue);
    }

    @Override
    public boolean isEmpty () {
        long currentProdIndex = producerIndex.get();

        return currentProdIndex == consumerIndex.get();
    }

    @Override
    public boolean offer (final E element) {
        if (element == null) {
            throw new NullPointerException("Null is not a valid element");
        }

        int mask = this.mask;
        long currProducerIndex = producerIndex.get();
        int pIndex = calcIndex(currProducerIndex, mask);
        // Probe a slot further ahead so free space need not be checked on every offer
        if (currProducerIndex >= lookAheadLimit) {
            long lookAheadIndex = currProducerIndex + lookAheadStep;
            int lookaheadElementIndex = calcIndex(lookAheadIndex, mask);

            // An empty slot that far ahead means the slots before it are free too, since the
            // consumer empties them in order; otherwise only the current slot is checked.
            if (getElement(lookaheadElementIndex) == null)
                lookAheadLimit = lookAheadIndex;
            else if (getElement(pIndex) != null)
                return false;
        }

        setElement(pIndex, element);

        setProducerIndex(currProducerIndex + 1L);

        return true;
    }

    @Override
    public E poll(){
        long currentConsIndex = consumerIndex.get();
        int i = index(currentConsIndex);

        E e = getElement(i);
        if (e == null){
            return null;
        }

        // The producer decides reuse by the slot going null, not by this counter.
        setConsumerIndex(currentConsIndex + 1L);
        setElement(i, null);

        return e;
    }
}
