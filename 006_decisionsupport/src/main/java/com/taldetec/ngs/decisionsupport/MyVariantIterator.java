/*
 * Wraps an AnnotationIterator so each annotation it yields comes back as a MyVariant carrying the
 * knowledge base, which lets callers save or remove it later. Paging, removal and closing are
 * passed straight through.
 */
package com.taldetec.ngs.decisionsupport;

import java.util.Iterator;

import org.apache.log4j.Logger;

public class MyVariantIterator implements Iterator<Annotation> {
	private AnnotationIterator iterator;
	private VariantKnowledgeBase vkb;
	private static final Logger logger = Logger.getLogger(MyVariantIterator.class);

	public MyVariantIterator(Iterator<Annotation> iterator, VariantKnowledgeBase vkb) {
		// The given iterator must be an AnnotationIterator, or this cast throws
		// ClassCastException.
		this.iterator = (AnnotationIterator) iterator;
		this.vkb = vkb;
	}

	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@Override
	public MyVariant next() {
		MyVariant mvar = (MyVariant) iterator.next();
		if (mvar != null)
			mvar.setVKB(vkb);
		return mvar;
	}

	@Override
	public void remove() {
		iterator.remove();
	}

	public void batchSize(int n) {
		iterator.batchSize(n);
	}

	public void skip(int n) {
		iterator.skip(n);
	}

	public void close() {
		if (this.iterator != null) {
			this.iterator.close();
		}
	}
}
