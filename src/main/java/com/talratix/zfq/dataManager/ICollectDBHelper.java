/*
 * Declares a store that inserts, updates, deletes, checks and looks up ListData entries by id or
 * by cid.
 */
package com.talratix.zfq.dataManager;

import com.talratix.zfq.entity.ListData;

import java.util.List;

public interface ICollectDBHelper {
	boolean insert(ListData entity);

	boolean update(ListData entity);

	List<ListData> findAll();

	boolean delete(int id);

	/**
	 * 根据信息id,查找对应的收藏
	 */
	ListData findById(int id);

	List<ListData> find(int cid);

	boolean exist(int id);
}
