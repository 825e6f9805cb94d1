// Stand-in for the afinal library's OneToManyLazyLoader (not served by any registry): FinalDb sets
// one on each @OneToMany field it reads; getList() loads the "many" rows on first call and keeps them.
package net.tsz.afinal.db.sqlite;

import java.util.List;
import java.util.concurrent.Callable;

public class OneToManyLazyLoader<O, M> {
	private final Callable<List<M>> source;
	private List<M> list;

	public OneToManyLazyLoader(Callable<List<M>> source) {
		this.source = source;
	}

	public List<M> getList() {
		if (list == null) {
			try {
				list = source.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return list;
	}
}
